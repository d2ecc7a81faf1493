/*
 * Checks rule lookups in YFSRuleManager and YSCRuleCacheManager against fixture rows inserted once
 * for the class: system rules, allocation and payment rules, common codes and region usage, most
 * of them under DEFAULT. Each test gets a new context from open, and close rolls it back and
 * closes it, so nothing a lookup writes carries into the next test. buf turns name/value pairs
 * into the YFCDataBuf inputs the lookups take.
 */
package com.pelmevel.yfs.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.shared.dbclasses.YFS_Allocation_RuleDBHome;
import com.pelmevel.shared.dbi.YFS_Allocation_Rule;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

class YFSRuleManagerTest {

	/**
	 * Replaced before every test by open and released after it by close.
	 */
	YCPContext ctx;

	@BeforeAll
	static void data() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_RULES (RULES_KEY, ORGANIZATION_CODE, RULE_GROUP, RULE_SET_FIELD_NAME, RULE_SET_VALUE) VALUES ('RT1', 'DEFAULT', 'ORDER', 'USE_ENTERPRISE_CODE_FOR_PAYMENT', 'Y')",
				"INSERT INTO YFS_RULES (RULES_KEY, ORGANIZATION_CODE, RULE_GROUP, RULE_SET_FIELD_NAME, RULE_SET_VALUE) VALUES ('RT2', 'RTE2', 'Sourcing', 'AVAILABILITY_MAINTAINED_EXTERNALLY', 'Y')",
				"INSERT INTO YFS_RULES (RULES_KEY, ORGANIZATION_CODE, DOCUMENT_TYPE, RULE_SET_FIELD_NAME, RULE_SET_VALUE) VALUES ('RT3', 'RTE3', '7001', 'CAUSE_APPT_CHANGE_MAINTAINED_EXTERNALLY', 'Y')",
				"INSERT INTO YFS_RULES (RULES_KEY, ORGANIZATION_CODE, RULE_SET_FIELD_NAME, RULE_SET_VALUE) VALUES ('RT4', 'RTE3', 'CAUSE_APPT_CHANGE_MAINTAINED_EXTERNALLY', 'N')",
				"INSERT INTO YFS_ALLOCATION_RULE (ALLOCATION_RULE_KEY, ORGANIZATION_CODE, ALLOCATION_RULE_ID) VALUES ('RTA1', 'DEFAULT', 'RT_R1')",
				"INSERT INTO YFS_PAYMENT_RULE (PAYMENT_RULE_KEY, ORGANIZATION_CODE, PAYMENT_RULE_ID) VALUES ('RTP1', 'DEFAULT', 'RT_PR')",
				"INSERT INTO YFS_PAYMENT_RULE (PAYMENT_RULE_KEY, ORGANIZATION_CODE, PAYMENT_RULE_ID) VALUES ('RTP2', 'RTS1', 'RT_PR')",
				"INSERT INTO YFS_PAYMENT_RULE (PAYMENT_RULE_KEY, ORGANIZATION_CODE, PAYMENT_RULE_ID) VALUES ('RTP3', 'RTE1', 'RT_PR')",
				"INSERT INTO YFS_COMMON_CODE (COMMON_CODE_KEY, ORGANIZATION_CODE, CODE_TYPE, CODE_VALUE) VALUES ('RTC1', 'DEFAULT', 'RT_BATCH_STATUS', 'OPEN')",
				"INSERT INTO YFS_COMMON_CODE (COMMON_CODE_KEY, ORGANIZATION_CODE, CODE_TYPE, CODE_VALUE) VALUES ('RTC2', 'DEFAULT', 'RT_BATCH_STATUS', 'CLOSED')",
				"INSERT INTO YFS_REGION_USAGE (YFS_REGION_USAGE_KEY, ORGANIZATION_CODE, PURPOSE, REGION_SCHEMA_KEY) VALUES ('RTU1', 'DEFAULT', 'RT_SHIPPING', 'RTS_KEY')");
	}

	@BeforeEach
	void open() {
		ctx = new YCPContext("test", "test");
	}

	@AfterEach
	void close() throws Exception {
		ctx.rollback();
		ctx.close();
	}

	/**
	 * Reads arguments in name/value pairs; an odd count makes nameValues[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static YFCDataBuf buf(String... nameValues) {
		YFCDataBuf buf = new YFCDataBuf();
		for (int i = 0; i < nameValues.length; i += 2) {
			buf.append(nameValues[i], nameValues[i + 1]);
		}
		return buf;
	}

	@Test
	void systemRuleComesFromDefaultUnlessTheEnterpriseHasRules() {
		// RTE1 has no rule rows of its own, so DEFAULT's Y is returned.
		assertEquals("Y", YSCRuleCacheManager.getInstance().getRuleValue(ctx, buf("EnterpriseCode", "RTE1"), "ORDER", "USE_ENTERPRISE_CODE_FOR_PAYMENT"));
		// RTE2 has rules of its own, so it no longer sees DEFAULT's.
		assertEquals("Y", YFSRuleManager.isAvailabilityMaintainedExternally(ctx, "RTE2"));
		assertNull(YSCRuleCacheManager.getInstance().getRuleValue(ctx, buf("EnterpriseCode", "RTE2"), "ORDER", "USE_ENTERPRISE_CODE_FOR_PAYMENT"));
		// The document type's own row wins over the row for all document types (7001 when none is given).
		assertEquals(false, YFSRuleManager.isCauseApptChangeSystemDefined(ctx, "RTE3", null));
		// With 0001, which has no row of its own, RT4's N for all document types applies, so the
		// answer is true; with null, RT3's Y for 7001 gives false.
		assertEquals(true, YFSRuleManager.isCauseApptChangeSystemDefined(ctx, "RTE3", "0001"));
	}

	@Test
	void allocationRuleFallsBackToDefault() {
		YFS_Allocation_Rule rule = YFSRuleManager.getAllocationRule(ctx, buf("EnterpriseCode", "RTE1"), "RT_R1");
		// RTE1 has no allocation rule RT_R1, so DEFAULT's row RTA1 is returned.
		assertEquals("RTA1", rule.getPrimaryKey());
		// An empty entity that getAllocationRules fills in place.
		YFS_Allocation_Rule copy = YFS_Allocation_RuleDBHome.getInstance().newEntityInstance(ctx);
		YFSRuleManager.getAllocationRules(ctx, buf("EnterpriseCode", "RTE1"), "RT_R1", copy);
		assertEquals("RT_R1", copy.getAllocation_Rule_Id());
		// An id with no row at either RTE1 or DEFAULT throws instead of leaving the entity empty.
		assertThrows(YFCException.class, () -> YFSRuleManager.getAllocationRules(ctx, buf("EnterpriseCode", "RTE1"), "RT_NONE", copy));
	}

	@Test
	void paymentRuleIsScopedBySellerOrEnterprise() {
		YFCDataBuf in = buf("EnterpriseCode", "RTE1", "SellerOrganizationCode", "RTS1");
		// With the flag N, the seller RTS1 scopes the lookup, so its row RTP2 wins over RTE1's
		// RTP3 and DEFAULT's RTP1.
		assertEquals("RTP2", YFSRuleManager.getPaymentRule(ctx, in, "RT_PR", "N").getPrimaryKey());
		// No flag: the USE_ENTERPRISE_CODE_FOR_PAYMENT rule (Y at DEFAULT) scopes it by enterprise.
		assertEquals("RTP3", YFSRuleManager.getPaymentRule(ctx, in, "RT_PR").getPrimaryKey());
		// With the flag N and no seller in the buffer, the lookup fails with YFS10369 even though
		// RTE1 has its own row, RTP3.
		YFCException ex = assertThrows(YFCException.class, () -> YFSRuleManager.getPaymentRule(ctx, buf("EnterpriseCode", "RTE1"), "RT_PR", "N"));
		assertEquals("YFS10369", ex.getErrorCode());
	}

	@Test
	void referenceLookupsUseDefaultConfiguration() {
		List<String> codes = new ArrayList<String>();
		// The nulls leave the other filters unset; both DEFAULT codes of type RT_BATCH_STATUS come
		// back.
		for (Object o : YFSRuleManager.getCommonCodeList(ctx, "RT_BATCH_STATUS", null, null)) {
			codes.add(((YFS_Common_Code) o).getCode_Value());
		}
		// Sorted because the lookup's order is not part of what is checked.
		codes.sort(null);
		assertEquals(List.of("CLOSED", "OPEN"), codes);
		// RTE1 has no region usage, so DEFAULT's RT_SHIPPING row supplies RTS_KEY.
		assertEquals("RTS_KEY", YFSRuleManager.getRegionSchemaKey(ctx, "RTE1", "RT_SHIPPING", null));
		// No row has purpose RT_DELIVERY, so the four-argument form returns null.
		assertNull(YFSRuleManager.getRegionSchemaKey(ctx, "RTE1", "RT_DELIVERY", null));
		// Passing true as the fifth argument makes the same missing lookup throw instead of
		// returning null.
		assertNotNull(assertThrows(YFCException.class, () -> YFSRuleManager.getRegionSchemaKey(ctx, "RTE1", "RT_DELIVERY", null, true)));
	}
}
