/*
 * Exercises the region APIs by calling them by name through TestDB.api, against a schema HA_S1 of
 * organization HA_O1 and a SHIPPING usage that points to it. Both rows are seeded once for the
 * class. Each test opens its own YCPContext and rolls it back afterwards, so a region one test
 * creates does not reach the next. One test creates a region with a zip range, changes its
 * description and then deletes it, checking the table after each step. The other reads the region
 * back through the list, details, schema-list and usage APIs.
 */
package com.pelmevel.ycp.business.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The region APIs by name. */
class RegionApiTest {

	/**
	 * Replaced before every test and rolled back and closed after it, so every API call in a test
	 * shares one transaction.
	 */
	YCPContext ctx;

	@BeforeAll
	static void start() throws Exception {
		// The database must be ready before the seed rows go in; createRegion and
		// getRegionUsageDetails depend on HA_S1 and HA_RU1.
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_REGION_SCHEMA (REGION_SCHEMA_KEY, ORGANIZATION_CODE, REGION_SCHEMA_NAME) VALUES ('HA_S1', 'HA_O1', 'HA Schema')",
				"INSERT INTO YFS_REGION_USAGE (YFS_REGION_USAGE_KEY, ORGANIZATION_CODE, PURPOSE, REGION_SCHEMA_KEY) VALUES ('HA_RU1', 'HA_O1', 'SHIPPING', 'HA_S1')");
	}

	@BeforeEach
	void open() {
		ctx = new YCPContext("test", "test");
	}

	@AfterEach
	void close() throws Exception {
		// Rolling back before closing drops the region the test made, so getRegionList on HA_S1 in
		// the other test sees only its own HA_R1.
		ctx.rollback();
		ctx.close();
	}

	/**
	 * Runs the named API in the shared context and returns the output root element.
	 */
	YFCElement api(String name, String xml) throws Exception {
		return TestDB.api(ctx, name, xml);
	}

	@Test
	void createChangeAndDeleteARegionWithItsZipRange() throws Exception {
		// The new key is read from the output and spliced into the SQL that follows.
		String key = api("createRegion", "<Region RegionSchemaKey=\"HA_S1\" RegionName=\"HA_R1\"><RegionDetails>"
				+ "<RegionDetail Country=\"US\" FromZip=\"10000\" ToZip=\"19999\"/></RegionDetails></Region>").getAttribute("RegionKey");
		assertEquals(List.of("HA_R1"), TestDB.column(ctx, "SELECT REGION_NAME FROM YFS_REGION WHERE REGION_KEY = '" + key + "'"));
		// The two zip columns are joined into one string, so the range reads "10000-19999" and a
		// single comparison checks both ends.
		assertEquals(List.of("10000-19999"), TestDB.column(ctx, "SELECT FROM_ZIP || '-' || TO_ZIP FROM YFS_REGION_DETAIL WHERE REGION_KEY = '" + key + "'"));
		api("changeRegion", "<Region RegionKey=\"" + key + "\" RegionDescription=\"North\"/>");
		assertEquals(List.of("North"), TestDB.column(ctx, "SELECT REGION_DESCRIPTION FROM YFS_REGION WHERE REGION_KEY = '" + key + "'"));
		// Passing Action DELETE to changeRegion removes the region, and the call returns no
		// element.
		assertNull(api("changeRegion", "<Region RegionKey=\"" + key + "\" Action=\"DELETE\"/>"));
		assertEquals(List.of("0"), TestDB.column(ctx, "SELECT COUNT(*) FROM YFS_REGION WHERE REGION_KEY = '" + key + "'"));
		// The zip range rows go with their region: none is left under the deleted key.
		assertEquals(List.of("0"), TestDB.column(ctx, "SELECT COUNT(*) FROM YFS_REGION_DETAIL WHERE REGION_KEY = '" + key + "'"));
	}

	@Test
	void regionListDetailsSchemasAndUsage() throws Exception {
		String key = api("createRegion", "<Region RegionSchemaKey=\"HA_S1\" RegionName=\"HA_R1\"><RegionDetails>"
				+ "<RegionDetail Country=\"US\" FromZip=\"10000\" ToZip=\"19999\"/></RegionDetails></Region>").getAttribute("RegionKey");
		YFCElement list = api("getRegionList", "<Region RegionSchemaKey=\"HA_S1\"/>");
		assertEquals("HA_R1", list.getChildElement("Region").getAttribute("RegionName"));
		YFCElement details = api("getRegionDetails", "<Region RegionKey=\"" + key + "\"/>");
		YFCElement range = details.getChildElement("RegionDetails").getChildElement("RegionDetail");
		assertEquals("HA_R1 10000 19999", details.getAttribute("RegionName") + " " + range.getAttribute("FromZip") + " " + range.getAttribute("ToZip"));
		// Asking for the details of a key that does not exist fails with YCP0045.
		assertEquals("YCP0045", assertThrows(YFCException.class, () -> api("getRegionDetails", "<Region RegionKey=\"HA_NONE\"/>")).getErrorCode());
		assertEquals("HA Schema", api("getRegionSchemaList", "<RegionSchema OrganizationCode=\"HA_O1\"/>").getChildElement("RegionSchema").getAttribute("RegionSchemaName"));
		// The usage is looked up by organization and purpose, and it yields the schema key seeded
		// in start.
		assertEquals("HA_S1", api("getRegionUsageDetails", "<RegionUsage OrganizationCode=\"HA_O1\" Purpose=\"SHIPPING\"/>").getAttribute("RegionSchemaKey"));
	}
}
