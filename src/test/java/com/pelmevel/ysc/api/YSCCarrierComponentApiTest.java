/*
 * Tests component status, SCAC, SCAC-and-service and carrier service schedule APIs by name. Before
 * each test the schema is set up and a fresh context is opened. After each test that context is
 * rolled back and closed, which discards both the API writes and the rows inserted with plain SQL.
 */
package com.pelmevel.ysc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

/**
 * Component status, SCAC lists, carrier service schedules, by API name.
 */
class YSCCarrierComponentApiTest {

	/**
	 * One context per test, shared by the api helper, the SQL inserts and the TestDB.column
	 * checks, so all of them run in the same transaction.
	 */
	YCPContext ctx;

	/**
	 * Setup runs before every test here, not once per class.
	 */
	@BeforeEach
	void open() {
		TestDB.init();
		ctx = new YCPContext("test", "test");
	}

	@AfterEach
	void close() throws Exception {
		ctx.rollback();
		ctx.close();
	}

	YFCElement api(String name, String xml) throws Exception {
		return TestDB.api(ctx, name, xml);
	}

	@Test
	void componentStatusIsManagedAndRead() throws Exception {
		// The returned ComponentStatusKey is used below to check the row directly and to show that
		// a second manage call updates this row.
		String key = api("manageComponentStatus", "<ComponentStatus Name='YFS_INVENTORY_AUDIT' Domain='HEMigrate' SyncStatus='VERIFYING'/>").getAttribute("ComponentStatusKey");
		assertEquals(List.of("VERIFYING"), TestDB.column(ctx, "SELECT SYNC_STATUS FROM YFS_COMPONENT_STATUS WHERE COMPONENT_STATUS_KEY = '" + key + "'"));
		assertEquals(List.of(key), YSCTransformationUploadApiTest.values(api("getComponentStatusList", "<ComponentStatus Domain='HEMigrate'/>"), "ComponentStatusKey"));
		assertEquals("VERIFYING", api("getComponentStatus", "<ComponentStatus Name='YFS_INVENTORY_AUDIT' Domain='HEMigrate'/>").getAttribute("SyncStatus"));
		// managed again by Name and Domain: that row is modified
		assertEquals(key, api("manageComponentStatus", "<ComponentStatus Name='YFS_INVENTORY_AUDIT' Domain='HEMigrate' SyncStatus='VERIFIED'/>").getAttribute("ComponentStatusKey"));
		assertEquals("VERIFIED", api("getComponentStatus", "<ComponentStatus Name='YFS_INVENTORY_AUDIT' Domain='HEMigrate'/>").getAttribute("SyncStatus"));
		// A Name with no row makes getComponentStatus throw, not return empty. The code checked is
		// YCP0045.
		assertEquals("YCP0045", assertThrows(YFCException.class, () -> api("getComponentStatus", "<ComponentStatus Name='HENONE' Domain='HEMigrate'/>")).getErrorCode());
	}

	@Test
	void scacsAndTheirServicesAreListedAndSchedulesTakeTheServiceKey() throws Exception {
		// Carrier data is inserted with plain SQL on the context's own connection, so the APIs in
		// the same uncommitted transaction can see it. try-with-resources closes the statement.
		try (java.sql.Statement st = ctx.getConnection().createStatement()) {
			st.execute("INSERT INTO YFS_SCAC (SCAC_KEY, SCAC, ORGANIZATION_CODE) VALUES ('HESC1', 'HEUPSN', 'HECE1')");
			st.execute("INSERT INTO YFS_CARRIER_SERVICE (CARRIER_SERVICE_KEY, CARRIER_SERVICE_CODE, ORGANIZATION_CODE) VALUES ('HECS1', 'HEGROUND', 'HECE1'), ('HECS2', 'HEAIR', 'HECE1')");
			st.execute("INSERT INTO YFS_SCAC_AND_SERVICE (SCAC_AND_SERVICE_KEY, SCAC_KEY, CARRIER_SERVICE_KEY) VALUES ('HESS1', 'HESC1', 'HECS1'), ('HESS2', 'HESC1', 'HECS2')");
		}
		assertEquals(List.of("HESC1"), YSCTransformationUploadApiTest.values(api("getScacList", "<Scac Scac='HEUPSN'/>"), "ScacKey"));
		// Both services linked to HESC1 are returned: HECS1 and then HECS2.
		assertEquals(List.of("HECS1", "HECS2"), YSCTransformationUploadApiTest.values(api("getScacAndServiceList", "<ScacAndService ScacKey='HESC1'/>"), "CarrierServiceKey"));

		// The schedule names only the service code. HEGROUND is looked up to its key HECS1, which
		// the output carries and which the DOW row is stored under.
		YFCElement schedule = api("manageCarrierServiceSchedule", "<CarrierServiceSchedule CarrierServiceCode='HEGROUND' DayOfWeek='MON'/>");
		assertEquals("HECS1", schedule.getAttribute("CarrierServiceKey"));
		assertEquals(List.of("MON"), TestDB.column(ctx, "SELECT DAY_OF_WEEK FROM YFS_CARRIER_SERVICE_DOW WHERE CARRIER_SERVICE_KEY = 'HECS1'"));
		// A service code with no carrier service row raises YFS10190.
		YFCException ex = assertThrows(YFCException.class, () -> api("manageCarrierServiceSchedule", "<CarrierServiceSchedule CarrierServiceCode='HENONE'/>"));
		assertEquals("YFS10190", ex.getErrorCode());
	}
}
