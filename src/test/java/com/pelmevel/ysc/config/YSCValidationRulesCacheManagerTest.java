/*
 * Checks that the validation rules cache loads rules on first access, drops inactive ones, and
 * keeps rules without a validation key. Those rules are found under the NULL_VALUE marker.
 */
package com.pelmevel.ysc.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.TestDB;
import org.junit.jupiter.api.Test;

/**
 * The validation rules cache, loaded on first use.
 */
public class YSCValidationRulesCacheManagerTest {

	@Test
	public void cachesActiveRulesOnFirstUse() throws Exception {
		TestDB.init();
		// FCVR1 and FCVR2 are active, but FCVR2 has no validation key; FCVR3 is inactive.
		TestDB.sql("INSERT INTO YFS_VALIDATION_RULE (VALIDATION_RULE_KEY, VALIDATION_KEY, ORGANIZATION_CODE, DOCUMENT_TYPE, VALIDATION_RULE_ID, IS_ACTIVE) VALUES ('FCVR1', 'FCV1', 'FCE1', '0001', 'FCR1', 'Y')",
				"INSERT INTO YFS_VALIDATION_RULE (VALIDATION_RULE_KEY, ORGANIZATION_CODE, DOCUMENT_TYPE, VALIDATION_RULE_ID, IS_ACTIVE) VALUES ('FCVR2', 'FCE1', '0001', 'FCR2', 'Y')",
				"INSERT INTO YFS_VALIDATION_RULE (VALIDATION_RULE_KEY, VALIDATION_KEY, ORGANIZATION_CODE, DOCUMENT_TYPE, VALIDATION_RULE_ID, IS_ACTIVE) VALUES ('FCVR3', 'FCV1', 'FCE1', '0001', 'FCR3', 'N')");
		YSCValidationRulesCacheManager m = YSCValidationRulesCacheManager.getInstance();
		// Both active rules come back, FCVR2 among them despite its missing key, and the inactive
		// FCVR3 does not.
		assertEquals(2, m.getValidationRules("OrganizationCode=FCE1").size());
		// an empty attribute is indexed under the null marker
		assertEquals("FCR2", m.getValidationRules("OrganizationCode=FCE1&ValidationKey=" + YSCValidationRulesCacheManager.NULL_VALUE)
				.get(0).getObject().getAttrForXMLName("ValidationRuleID"));
	}
}
