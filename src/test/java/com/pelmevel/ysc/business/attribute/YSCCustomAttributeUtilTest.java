/*
 * Checks the column picker and inactive count of custom attributes against two TEXT rows of domain
 * FATTR_DOM, both searchable: TEXT_1 is active and TEXT_2 is inactive.
 */
package com.pelmevel.ysc.business.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;

import org.junit.jupiter.api.Test;

/**
 * Picks the next free extension column of a custom attribute domain.
 */
public class YSCCustomAttributeUtilTest {

	@Test
	void nextColumnAfterUsedOnesAndInactiveCount() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_ENTITY_CUSTOM_ATTRIBUTE (ENTITY_CUSTOM_ATTRIBUTE_KEY, ENTITY_ATTRIBUTE_DOMAIN_KEY, ATTRIBUTE_ID, COLUMN_NAME, SEARCHABLE, STATUS) VALUES ('FATTR_C1', 'FATTR_DOM', 'A1', 'TEXT_1', 'Y', 'ACTIVE')",
				"INSERT INTO YFS_ENTITY_CUSTOM_ATTRIBUTE (ENTITY_CUSTOM_ATTRIBUTE_KEY, ENTITY_ATTRIBUTE_DOMAIN_KEY, ATTRIBUTE_ID, COLUMN_NAME, SEARCHABLE, STATUS) VALUES ('FATTR_C2', 'FATTR_DOM', 'A2', 'TEXT_2', 'Y', 'INACTIVE')");
		YCPContext ctx = new YCPContext("test", "test");
		// For searchable columns, TEXT_1 and TEXT_2 are both taken even though TEXT_2 is inactive,
		// so TEXT_3 is next.
		assertEquals("TEXT_3", YSCCustomAttributeUtil.findDynamicColumnMapping(ctx, "TEXT", "FATTR_DOM", "Y"));
		// For non-searchable columns the expected pick is TEXT_6, so that case draws from a
		// different range than the searchable one.
		assertEquals("TEXT_6", YSCCustomAttributeUtil.findDynamicColumnMapping(ctx, "TEXT", "FATTR_DOM", "N"));
		// Only TEXT_2 is inactive, so the count is one.
		assertEquals(1, YSCCustomAttributeUtil.getInactiveColumnCount(ctx, "TEXT", "FATTR_DOM", "Y"));
		ctx.rollback();
	}
}
