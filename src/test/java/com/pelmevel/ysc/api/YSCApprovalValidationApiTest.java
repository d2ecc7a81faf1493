/*
 * Calls approval and validation APIs by name through TestDB.api on a new YCPContext for each test.
 * It then checks the output and the tables behind it with SQL on the same context. close rolls
 * back each test's work, so only the class rows persist: configuration group HFGROUP and
 * validation HFVK1 (HFV1, domain ORDER, organization HFORG). error expects an exception and
 * returns its text for the tests to search for an error code.
 */
package com.pelmevel.ysc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.ysc.config.YSCOverriddenRulesCacheManager;
import com.pelmevel.ysc.config.YSCValidationRulesCacheManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Approval rules, overridden rules, approval plans and groups, validations, their rules, violations
 * and approvals, and validation checks, through the APIs by name.
 */
class YSCApprovalValidationApiTest {

	/**
	 * Opened before each test and rolled back and closed after it. The SQL checks therefore see
	 * the same test's uncommitted API changes.
	 */
	YCPContext ctx;

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_BASE_CONFIG_GRP_DEFN (BASE_CONFIG_GRP_DEFN_KEY, GROUP_NAME) VALUES ('HFGRP', 'HFGROUP')",
				"INSERT INTO YFS_VALIDATION (VALIDATION_KEY, ORGANIZATION_CODE, VALIDATION_ID, DOMAIN, CONFIGURATION_GROUP) VALUES ('HFVK1', 'HFORG', 'HFV1', 'ORDER', 'HFGROUP')");
	}

	@BeforeEach
	void open() throws Exception {
		ctx = new YCPContext("test", "test");
	}

	@AfterEach
	void close() throws Exception {
		// Rolling back before closing discards everything the test wrote, so each test sees only
		// the class seed rows.
		ctx.rollback();
		ctx.close();
	}

	YFCElement api(String name, String xml) throws Exception {
		return TestDB.api(ctx, name, xml);
	}

	String error(String name, String xml) {
		// Any exception type passes. Its toString carries the error code for contains checks.
		return assertThrows(Exception.class, () -> api(name, xml)).toString();
	}

	String sql(String query) throws Exception {
		// Runs on the test's own context, so uncommitted API rows are visible. The list prints as
		// [a, b].
		return TestDB.column(ctx, query).toString();
	}

	@Test
	void approvalRulesAndOverriddenRules() throws Exception {
		// The approvers named on the rule become its approval group, planned and linked to it
		api("manageOrderApprovalRule", "<OrderApprovalRule OrganizationCode='HFORG' RuleID='HFR1' DocumentType='0001'>"
				+ "<Approvers><Approver UserID='hfu1'/><Approver UserID='hfu2'/></Approvers></OrderApprovalRule>");
		// a second rule with approvers in the organization: its group's plan also takes sequence 1
		api("manageOverriddenRule", "<OverriddenRule OrganizationCode='HFORG' RuleID='HFOR1' ValidationKey='HFVK1'>"
				+ "<Approvers><Approver UserID='hfu3'/></Approvers></OverriddenRule>");
		// Derby sorts NULL above any value, so DESC puts HFR1, which has no validation key, before
		// HFOR1.
		assertEquals("[HFR1 null, HFOR1 HFVK1]", sql("SELECT RULE_ID || ' ' || COALESCE(VALIDATION_KEY, 'null') FROM YFS_ORDER_APPROVAL_RULE "
				+ "WHERE ORGANIZATION_CODE = 'HFORG' ORDER BY VALIDATION_KEY DESC"));
		// Joins rule, detail, plan, group and group users. The group's ID is the rule ID, the plan
		// sequence is 1, and each approver is one user.
		assertEquals("[HFR1 1 hfu1, HFR1 1 hfu2]", sql("SELECT G.APPROVAL_GROUP_ID || ' ' || RTRIM(CAST(P.SEQUENCE AS CHAR(5))) || ' ' || U.USER_ID "
				+ "FROM YFS_ORDER_APPROVAL_RULE R, YFS_ORDER_APPROVAL_DETAIL D, YFS_APPROVAL_PLAN P, YFS_APPROVAL_GROUP G, YFS_APPROVAL_GROUP_USER U "
				+ "WHERE R.RULE_ID = 'HFR1' AND D.ORDER_APPROVAL_RULE_KEY = R.ORDER_APPROVAL_RULE_KEY AND P.APPROVAL_PLAN_KEY = D.APPROVAL_PLAN_KEY "
				+ "AND G.APPROVAL_GROUP_KEY = P.APPROVAL_GROUP_KEY AND U.APPROVAL_GROUP_KEY = G.APPROVAL_GROUP_KEY ORDER BY U.USER_ID"));
		// Each list keeps to its half of the table
		YFCElement rules = api("getOrderApprovalRuleList", "<OrderApprovalRule OrganizationCode='HFORG'/>");
		// Both kinds of rule live in YFS_ORDER_APPROVAL_RULE. Each list returns only its own kind:
		// the rule without a validation key here, the one with HFVK1 below.
		assertEquals(1, countChildren(rules));
		assertEquals("HFR1", rules.getFirstChildElement().getAttribute("RuleID"));
		YFCElement overridden = api("getOverriddenRuleList", "<OverriddenRule OrganizationCode='HFORG'/>");
		assertEquals(1, countChildren(overridden));
		assertEquals("HFOR1", overridden.getFirstChildElement().getAttribute("RuleID"));
	}

	@Test
	void approvalPlansAndGroups() throws Exception {
		api("manageApprovalPlan", "<ApprovalPlan OrganizationCode='HFE1' ApprovalGroupKey='HFAGK' Sequence='1'/>");
		assertEquals("HFAGK", api("getApprovalPlanList", "<ApprovalPlan OrganizationCode='HFE1'/>").getFirstChildElement().getAttribute("ApprovalGroupKey"));
		// A group with two users, then one removed
		api("manageApprovalGroup", "<ApprovalGroup OrganizationCode='HFE1' ApprovalGroupID='AG1'><ApprovalGroupUsers>"
				+ "<ApprovalGroupUser UserID='hfa'/><ApprovalGroupUser UserID='hfb'/></ApprovalGroupUsers></ApprovalGroup>");
		assertEquals("[2]", sql("SELECT COUNT(*) FROM YFS_APPROVAL_GROUP G, YFS_APPROVAL_GROUP_USER U WHERE G.APPROVAL_GROUP_ID = 'AG1' "
				+ "AND U.APPROVAL_GROUP_KEY = G.APPROVAL_GROUP_KEY"));
		// Managing the same group ID again updates it. Description is set, and Operation='Delete'
		// removes only user hfa.
		api("manageApprovalGroup", "<ApprovalGroup OrganizationCode='HFE1' ApprovalGroupID='AG1' Description='first'><ApprovalGroupUsers>"
				+ "<ApprovalGroupUser UserID='hfa' Operation='Delete'/></ApprovalGroupUsers></ApprovalGroup>");
		YFCElement list = api("getApprovalGroupList", "<ApprovalGroup OrganizationCode='HFE1'/>");
		assertEquals(1, countChildren(list));
		YFCElement group = list.getFirstChildElement();
		assertEquals("AG1 first hfb", group.getAttribute("ApprovalGroupID") + " " + group.getAttribute("Description") + " "
				+ group.getChildElement("ApprovalGroupUsers").getFirstChildElement().getAttribute("UserID"));
		// Exactly one user remains, so the delete removed a row.
		assertEquals(1, countChildren(group.getChildElement("ApprovalGroupUsers")));
	}

	@Test
	void validationDomainsValidationsAndRules() throws Exception {
		api("manageValidationDomain", "<ValidationDomain OrganizationCode='HFORG' Domain='HFD1' Description='d'/>");
		assertEquals("HFD1", api("getValidationDomainList", "<ValidationDomain OrganizationCode='HFORG'/>").getFirstChildElement().getAttribute("Domain"));
		// Without OrganizationCode the call fails with YFS10364. Naming the group NONE, still
		// without an organization, fails with OMP921_MO004 instead.
		assertTrue(error("manageValidation", "<Validation ValidationKey='HFVK2' ValidationID='HFV2' Domain='HFD1'/>").contains("YFS10364"));
		assertTrue(error("manageValidation", "<Validation ValidationKey='HFVK2' ValidationID='HFV2' Domain='HFD1' ConfigurationGroup='NONE'/>")
				.contains("OMP921_MO004"));
		api("manageValidation", "<Validation ValidationKey='HFVK2' OrganizationCode='HFORG' ValidationID='HFV2' Domain='HFD1' ConfigurationGroup='HFGROUP'/>");
		// Managed again by ID, domain and organization it is modified; under another domain the ID is taken.
		api("manageValidation", "<Validation OrganizationCode='HFORG' ValidationID='HFV2' Domain='HFD1' ConfigurationGroup='HFGROUP' Description='second'/>");
		assertTrue(error("manageValidation", "<Validation OrganizationCode='HFORG' ValidationID='HFV2' Domain='HFD2' ConfigurationGroup='HFGROUP'/>").contains("YSC91_0022"));
		// Filtering by domain returns one validation. This shows the second call modified HFV2
		// rather than adding a new one.
		YFCElement validations = api("getValidationList", "<Validation Domain='HFD1'/>");
		assertEquals(1, countChildren(validations));
		assertEquals("HFV2 second", validations.getFirstChildElement().getAttribute("ValidationID") + " " + validations.getFirstChildElement().getAttribute("Description"));
		api("manageValidationRule", "<ValidationRule ValidationKey='HFVK2' ValidationRuleID='HFVR2' OrganizationCode='HFORG'/>");
		// An unknown ValidationKey raises OMP921_MO03 instead of returning an empty list.
		assertTrue(error("getValidationRuleList", "<ValidationRule CallingOrganizationCode='HFORG' ValidationKey='NOPE'/>").contains("OMP921_MO03"));
		YFCElement rules = api("getValidationRuleList", "<ValidationRule CallingOrganizationCode='HFORG' ValidationKey='HFVK2'/>");
		assertEquals(1, countChildren(rules));
		assertEquals("HFVR2", rules.getFirstChildElement().getAttribute("ValidationRuleID"));
	}

	@Test
	void violationsAndApprovals() throws Exception {
		// The violation of rule HFOR2 on order HFO1 gets the approval group of the rule's plan
		api("manageOverriddenRule", "<OverriddenRule OrganizationCode='HFORG' RuleID='HFOR2' ValidationKey='HFVK1'>"
				+ "<Approvers><Approver UserID='hfboss'/></Approvers></OverriddenRule>");
		// Records one violation on order HFO1 against overridden rule HFOR2. The output carries
		// the TransactionApprover created for it, whose key the approval call needs.
		YFCElement out = api("recordViolations", "<Validation ValidationID='HFV1' Domain='ORDER' OrganizationCode='HFORG' DocumentType='0001'>"
				+ "<TransactionViolationList><TransactionViolation ApprovalRuleID='HFOR2' MessageCode='Too big'>"
				+ "<TransactionInfo OrderHeaderKey='HFO1'/><TransactionViolationReferenceList>"
				+ "<TransactionViolationReference ReferenceName='OrderHeaderKey' ReferenceValue='HFO1'/></TransactionViolationReferenceList>"
				+ "</TransactionViolation></TransactionViolationList></Validation>");
		String approverKey = out.getElementsByTagName("TransactionApprover").iterator().next().getAttribute("TransactionApproverKey");
		// Violation and approval status both start at 1000, and the MessageCode is stored as the
		// description.
		assertEquals("[1000 Too big HFO1 1000]", sql("SELECT V.STATUS || ' ' || V.DESCRIPTION || ' ' || I.ORDER_HEADER_KEY || ' ' || S.APPROVAL_STATUS "
				+ "FROM YFS_TRANSACTION_VIOLATION V, YFS_TRANSACTION_INFO I, YFS_TRANSACTION_APPROVAL_STATUS S "
				+ "WHERE I.TRANSACTION_INFO_KEY = V.TRANSACTION_INFO_KEY AND S.TRANSACTION_VIOLATION_KEY = V.TRANSACTION_VIOLATION_KEY AND I.ORDER_HEADER_KEY = 'HFO1'"));
		// The approver key alone is enough: the approval becomes 3000 and the violation 9000.
		YFCElement approved = api("recordApprovals", "<TransactionApprover TransactionApproverKey='" + approverKey + "'/>");
		assertEquals("3000", approved.getAttribute("Status"));
		assertEquals("[9000 3000]", sql("SELECT V.STATUS || ' ' || S.APPROVAL_STATUS FROM YFS_TRANSACTION_VIOLATION V, YFS_TRANSACTION_APPROVAL_STATUS S "
				+ "WHERE S.TRANSACTION_VIOLATION_KEY = V.TRANSACTION_VIOLATION_KEY AND S.TRANSACTION_APPROVER_KEY = '" + approverKey + "'"));
		// A ValidationID that does not exist fails with OMP921_MO03, the same code as the unknown
		// key above.
		assertTrue(error("recordViolations", "<Validation ValidationID='NOPE' Domain='ORDER' OrganizationCode='HFORG'/>").contains("OMP921_MO03"));
	}

	@Test
	void validationChecks() throws Exception {
		// Rule HFVR3 is broken by an order over 100; overridden rule HFOR3 applies to order type 0001 only
		TestDB.sql("INSERT INTO YFS_VALIDATION_RULE (VALIDATION_RULE_KEY, VALIDATION_KEY, ORGANIZATION_CODE, VALIDATION_RULE_ID, IS_ACTIVE, GREEX_RULE) "
				+ "VALUES ('HFVR3', 'HFVK1', 'HFORG', 'HFVR3', 'Y', '<Greex><Or><Condition Name=\"@TotalAmount\" Op=\"gt\" Value=\"100\"/>"
				+ "<Condition Name=\"@Channel\" Op=\"eq\" Value=\"BAD\"/></Or></Greex>')",
				"INSERT INTO YFS_ORDER_APPROVAL_RULE (ORDER_APPROVAL_RULE_KEY, ORGANIZATION_CODE, RULE_ID, IS_ACTIVE, VALIDATION_KEY, DOCUMENT_TYPE) "
				+ "VALUES ('HFOR3', 'HFORG', 'HFOR3', 'Y', 'HFVK1', '0001')");
		// Loads both rule caches after the direct inserts, so the checks below can use the new
		// rules.
		YSCValidationRulesCacheManager.getInstance(ctx).cacheValidationRules(ctx);
		YSCOverriddenRulesCacheManager.getInstance(ctx).cacheOverriddenRules(ctx);
		// The two %s slots take DocumentType and TotalAmount.
		String in = "<Validation ValidationID='HFV1' Domain='ORDER' CallingOrganizationCode='HFORG' DocumentType='%s'><Order TotalAmount='%s'/></Validation>";
		// The order has no Channel, so only TotalAmount decides. 150 is above 100 and breaks
		// HFVR3, while 50 below gives an empty list.
		YFCElement broken = api("checkValidationRule", String.format(in, "0001", "150"));
		assertEquals("HFVR3 HFV1 HFORG", broken.getElementsByTagName("TransactionViolation").iterator().next().getAttribute("ValidationRuleID")
				+ " " + broken.getAttribute("ValidationID") + " " + broken.getAttribute("OrganizationCode"));
		assertEquals(0, countChildren(api("checkValidationRule", String.format(in, "0001", "50")).getChildElement("TransactionViolationList")));
		YFCElement applying = api("checkOverriddenRules", String.format(in, "0001", "150")).getChildElement("TransactionViolationList");
		assertEquals(1, countChildren(applying));
		assertEquals("HFOR3", applying.getFirstChildElement().getAttribute("ApprovalRuleID"));
		// Document type 0003 is not the rule's 0001, so even at 150 no overridden rule applies.
		assertEquals(0, countChildren(api("checkOverriddenRules", String.format(in, "0003", "150")).getChildElement("TransactionViolationList")));
	}

	/**
	 * Counts by iterating getChildren; an element without children gives 0.
	 */
	static int countChildren(YFCElement e) {
		int n = 0;
		for (YFCElement c : e.getChildren()) {
			n++;
		}
		return n;
	}
}
