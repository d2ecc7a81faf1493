/*
 * Checks that the overridden rules cache loads approval rules on first access and finds them by
 * attribute=value keys. Only active rules that have a validation key are kept.
 */
package com.pelmevel.ysc.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.TestDB;
import org.junit.jupiter.api.Test;

/**
 * The overridden rules cache, loaded on first use.
 */
public class YSCOverriddenRulesCacheManagerTest {

	@Test
	public void cachesActiveRulesWithValidationKeyOnFirstUse() throws Exception {
		TestDB.init();
		// Only FCOR1 is active and has a validation key; FCOR2 has no validation key and FCOR3 is
		// inactive.
		TestDB.sql("INSERT INTO YFS_ORDER_APPROVAL_RULE (ORDER_APPROVAL_RULE_KEY, ORGANIZATION_CODE, DOCUMENT_TYPE, RULE_ID, IS_ACTIVE, VALIDATION_KEY) VALUES ('FCOR1', 'FCE2', '0001', 'FCR1', 'Y', 'FCV1')",
				"INSERT INTO YFS_ORDER_APPROVAL_RULE (ORDER_APPROVAL_RULE_KEY, ORGANIZATION_CODE, DOCUMENT_TYPE, RULE_ID, IS_ACTIVE) VALUES ('FCOR2', 'FCE2', '0001', 'FCR2', 'Y')",
				"INSERT INTO YFS_ORDER_APPROVAL_RULE (ORDER_APPROVAL_RULE_KEY, ORGANIZATION_CODE, DOCUMENT_TYPE, RULE_ID, IS_ACTIVE, VALIDATION_KEY) VALUES ('FCOR3', 'FCE2', '0001', 'FCR3', 'N', 'FCV1')");
		YSCOverriddenRulesCacheManager m = YSCOverriddenRulesCacheManager.getInstance();
		// Looking up by RuleID returns FCOR1's key through the cached object's XML attribute.
		assertEquals("FCOR1", m.getOverriddenRules("RuleID=FCR1").get(0).getObject().getAttrForXMLName("OrderApprovalRuleKey"));
		// a rule without ValidationKey and an inactive rule are not cached
		assertEquals(1, m.getOverriddenRules("OrganizationCode=FCE2").size());
	}
}
