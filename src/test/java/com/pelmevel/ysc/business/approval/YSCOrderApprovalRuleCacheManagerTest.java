/*
 * Checks that the approval rule cache answers from memory until a rule is written through its
 * entity home, after which it reloads. Of the four seeded rules for FUA and document type 0001,
 * three are active, and one of those three carries a validation key. The expected count of two
 * shows that inactive rules and rules with a validation key are both left out.
 */
package com.pelmevel.ysc.business.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.shared.dbclasses.YFS_Order_Approval_RuleDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Approval_Rule;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;

import org.junit.jupiter.api.Test;

/**
 * The approval rules of an organization and document type, cached until a rule is written.
 */
public class YSCOrderApprovalRuleCacheManagerTest {

	@Test
	void rulesCachedUntilRuleUpdate() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE) VALUES ('FUA', 'FUA')",
				"INSERT INTO YFS_ORDER_APPROVAL_RULE (ORDER_APPROVAL_RULE_KEY, ORGANIZATION_CODE, DOCUMENT_TYPE, RULE_ID, IS_ACTIVE) VALUES "
						+ "('FUA1', 'FUA', '0001', 'R1', 'Y'), ('FUA2', 'FUA', '0001', 'R2', 'Y'), ('FUA3', 'FUA', '0001', 'R3', 'N')",
				"INSERT INTO YFS_ORDER_APPROVAL_RULE (ORDER_APPROVAL_RULE_KEY, ORGANIZATION_CODE, DOCUMENT_TYPE, RULE_ID, IS_ACTIVE, VALIDATION_KEY) VALUES "
						+ "('FUA4', 'FUA', '0001', 'R4', 'Y', 'V1')");
		YSCOrderApprovalRuleCacheManager manager = YSCOrderApprovalRuleCacheManager.getInstance();
		YCPContext ctx = new YCPContext("test", "test");
		try {
			assertEquals(2, manager.getOrderApprovalRules(ctx, "FUA", "0001").getRules().size());
			// a row written past the platform is not seen while the cache holds the entry
			TestDB.sql("UPDATE YFS_ORDER_APPROVAL_RULE SET IS_ACTIVE = 'Y' WHERE ORDER_APPROVAL_RULE_KEY = 'FUA3'");
			assertEquals(2, manager.getOrderApprovalRules(ctx, "FUA", "0001").getRules().size());
			YFS_Order_Approval_Rule rule = YFS_Order_Approval_RuleDBHome.getInstance().selectWithPK(ctx, "FUA1");
			rule.setColumnValue("RULE_ID", "R1A");
			// Updating FUA1 through the DB home, rather than through plain SQL, makes the next
			// call reload. The reload also picks up FUA3, which the earlier SQL made active,
			// giving three.
			YFS_Order_Approval_RuleDBHome.getInstance().update(ctx, rule);
			assertEquals(3, manager.getOrderApprovalRules(ctx, "FUA", "0001").getRules().size());
		} finally {
			ctx.close();
		}
	}
}
