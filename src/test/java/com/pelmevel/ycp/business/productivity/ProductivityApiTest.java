/*
 * Seeds organization HA_O1 with two productivity types: HA_PT1, which has every allowed-minutes
 * rate, and HA_PT2, which has none. It also seeds a same-named HA_PT1 under HA_O2, a task type, a
 * node owned by HA_O1, three productivity records, one reference, and one task tied to record
 * HAP1. The productivity APIs are then called by name through TestDB.api, each test in its own
 * context rolled back afterwards, so deletes and changes do not reach later tests. The values
 * helper sorts its results so that no assertion depends on list order.
 */
package com.pelmevel.ycp.business.productivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The productivity APIs by name. */
class ProductivityApiTest {

	/**
	 * This context is replaced before every test and rolled back after it.
	 */
	YCPContext ctx;

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE) VALUES ('HA_O1', 'HA_O1')",
				"INSERT INTO YFS_PRODUCTIVITY_TYPE (PRODUCTIVITY_TYPE_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE, ALLOWED_MINS_PER_TASK, ALLOWED_MINS_PER_ITEM,"
				+ " ALLOWED_MINS_PER_CASE, ALLOWED_MINS_PER_PALLET, ALLOWED_MINS_PER_UNIT) VALUES ('HAPT1', 'HA_O1', 'HA_PT1', 1, 0.5, 2, 4, 0.25)",
				"INSERT INTO YFS_PRODUCTIVITY_TYPE (PRODUCTIVITY_TYPE_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE) VALUES ('HAPT2', 'HA_O1', 'HA_PT2')",
				"INSERT INTO YFS_PRODUCTIVITY_TYPE (PRODUCTIVITY_TYPE_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE) VALUES ('HAPT3', 'HA_O2', 'HA_PT1')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, PRODUCTIVITY_TYPE) VALUES ('HATT1', 'HA_O1', 'HA_TT1', 'HA_PT1')",
				"INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, NODE_ORG_CODE) VALUES ('HA_NODE1', 'HA_NODE1', 'HA_O1')",
				"INSERT INTO YFS_PRODUCTIVITY (PRODUCTIVITY_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE, USER_ID, START_TIME_STAMP, END_TIME_STAMP)"
						+ " VALUES ('HAP1', 'HA_O1', 'HA_PT1', 'HA_U1', '2026-12-12 08:00:00', '2026-12-12 08:30:00')",
				"INSERT INTO YFS_PRODUCTIVITY (PRODUCTIVITY_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE, USER_ID, START_TIME_STAMP, END_TIME_STAMP)"
						+ " VALUES ('HAP2', 'HA_O1', 'HA_PT1', 'HA_U1', '2026-12-12 09:00:00', '2026-12-12 10:00:00')",
				"INSERT INTO YFS_PRODUCTIVITY (PRODUCTIVITY_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE, USER_ID, START_TIME_STAMP, END_TIME_STAMP)"
						+ " VALUES ('HAP3', 'HA_O1', 'HA_PT1', 'HA_U3', '2026-12-11 09:00:00', '2026-12-11 10:00:00')",
				"INSERT INTO YFS_PRODUCTIVITY_REFERENCE (PRODUCTIVITY_REFERENCE_KEY, PRODUCTIVITY_KEY, REFERENCE_NAME, REFERENCE_VALUE) VALUES ('HAPR1', 'HAP1', 'Wave', 'W1')",
				"INSERT INTO YFS_TASK (TASK_KEY, ORGANIZATION_CODE, TASK_TYPE, ASSIGNED_TO_USER_ID, PRODUCTIVITY_KEY) VALUES ('HAT1', 'HA_O1', 'HA_TT1', 'HA_U1', 'HAP1')");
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

	YFCElement api(String name, String xml) throws Exception {
		// The output's root element is returned for the assertions to read.
		return TestDB.api(ctx, name, xml);
	}

	String error(String name, String xml) {
		// Fails the test unless the call throws a YFCException, and returns that exception's error
		// code for comparison.
		return assertThrows(YFCException.class, () -> api(name, xml)).getErrorCode();
	}

	/** The values of an attribute of the children, sorted. */
	static List<String> values(YFCElement list, String attr) {
		List<String> l = new ArrayList<String>();
		for (YFCElement c : list.getChildren()) {
			l.add(c.getAttribute(attr));
		}
		// Sorting makes the comparison independent of the order in which the API lists its
		// records.
		return l.stream().sorted().toList();
	}

	@Test
	void computeSAMOfATaskType() throws Exception {
		// 2 tasks x 1 + 4 items x 0.5 + the largest of 3 cases x 2 and 10 units x 0.25
		YFCElement out = api("computeSAM", "<TaskType OrganizationCode=\"HA_O1\" TaskType=\"HA_TT1\" NoOfTasks=\"2\" NoOfItems=\"4\" NoOfCases=\"3\" NoOfUnits=\"10\"/>");
		// Worked through with HA_PT1's rates, reached from task type HA_TT1: 2 + 2 + max(6, 2.5) =
		// 10.0. No pallet count is given in the request.
		assertEquals("HA_PT1 10.0", out.getAttribute("ProductivityType") + " " + out.getAttribute("StandardAllowedMins"));
		YFCException e = assertThrows(YFCException.class, () -> api("computeSAM", "<TaskType OrganizationCode=\"HA_O1\" TaskType=\"HA_NONE\"/>"));
		// An unknown task type is expected to name YFS_TASK_TYPE in the error's TableName.
		assertEquals("YCP0045 YFS_TASK_TYPE", e.getErrorCode() + " " + e.getAttribute("TableName"));
	}

	@Test
	void productivityListsDetailsAndErrors() throws Exception {
		// HAP3 belongs to HA_U3, so only HA_U1's two records are listed.
		assertEquals(List.of("HAP1", "HAP2"), values(api("getProductivityList", "<Productivity UserId=\"HA_U1\"/>"), "ProductivityKey"));
		assertEquals(List.of("W1"), values(api("getProductivityReferenceList", "<ProductivityReference ProductivityKey=\"HAP1\"/>"), "ReferenceValue"));
		assertEquals("HA_U1", api("getProductivityDetails", "<Productivity ProductivityKey=\"HAP1\"/>").getAttribute("UserId"));
		YFCException e = assertThrows(YFCException.class, () -> api("getProductivityDetails", "<Productivity ProductivityKey=\"HA_NONE\"/>"));
		assertEquals("YCP0045 YFS_PRODUCTIVITY", e.getErrorCode() + " " + e.getAttribute("TableName"));
		// The root Prod instead of Productivity is expected to fail with YCP0042, even though the
		// key is valid.
		assertEquals("YCP0042", error("getProductivityDetails", "<Prod ProductivityKey=\"HAP1\"/>"));
		// A delete without ProductivityKey is expected to fail with YCP0046.
		assertEquals("YCP0046", error("deleteProductivity", "<Productivity/>"));
		api("deleteProductivity", "<Productivity ProductivityKey=\"HAP2\"/>");
		// The deletion of HAP2 is undone by the rollback after this test.
		assertEquals(List.of(), TestDB.column(ctx, "SELECT PRODUCTIVITY_KEY FROM YFS_PRODUCTIVITY WHERE PRODUCTIVITY_KEY = 'HAP2'"));
	}

	@Test
	void modifyProductivityReassignsItsTask() throws Exception {
		// Changing HAP1's user is expected to also reassign task HAT1, whose PRODUCTIVITY_KEY is
		// HAP1.
		api("modifyProductivity", "<Productivity ProductivityKey=\"HAP1\" UserId=\"HA_U2\"/>");
		assertEquals(List.of("HA_U2"), TestDB.column(ctx, "SELECT USER_ID FROM YFS_PRODUCTIVITY WHERE PRODUCTIVITY_KEY = 'HAP1'"));
		assertEquals(List.of("HA_U2"), TestDB.column(ctx, "SELECT ASSIGNED_TO_USER_ID FROM YFS_TASK WHERE TASK_KEY = 'HAT1'"));
		// A modify without ProductivityKey fails with YCP0046, just as the delete does.
		assertEquals("YCP0046", error("modifyProductivity", "<Productivity UserId=\"HA_U2\"/>"));
	}

	@Test
	void productivitySummaryTotalsTheUsersRecords() throws Exception {
		// The range runs from and to the same midnight, yet both of HA_U1's records on that day
		// are expected to count: 30 + 60 = 90 minutes. HA_U3's record from the day before is left
		// out.
		YFCElement out = api("getProductivitySummary", "<Productivity OrganizationCode=\"HA_O1\" StartTimeStampQryType=\"DATERANGE\""
				+ " FromStartTimeStamp=\"2026-12-12T00:00:00\" ToStartTimeStamp=\"2026-12-12T00:00:00\"/>");
		YFCElement summary = out.getFirstChildElement();
		assertEquals("HA_U1 2 90.0", summary.getAttribute("UserId") + " " + summary.getAttribute("NoOfRecords") + " " + summary.getAttribute("TotalMins"));
		assertEquals(List.of("HA_U1"), values(out, "UserId"));
	}

	@Test
	void modifyProductivityTypeTakesTimeFormat() throws Exception {
		// The time format "01:30" is expected to be stored as 90 minutes.
		api("modifyProductivityType", "<ProductivityType ProductivityTypeKey=\"HAPT2\" AllowedMinsPerTask=\"01:30\"/>");
		assertEquals(90.0, Double.parseDouble(TestDB.column(ctx, "SELECT ALLOWED_MINS_PER_TASK FROM YFS_PRODUCTIVITY_TYPE WHERE PRODUCTIVITY_TYPE_KEY = 'HAPT2'").get(0)));
	}

	@Test
	void productivityTypeListOfANodesOrganization() throws Exception {
		// Node HA_NODE1 leads to its owner HA_O1 through NODE_ORG_CODE, giving HAPT1 and HAPT2 but
		// not HAPT3 of HA_O2.
		assertEquals(List.of("HAPT1", "HAPT2"), values(api("getProductivityTypeList", "<ProductivityType Node=\"HA_NODE1\"/>"), "ProductivityTypeKey"));
	}

	@Test
	void productivityTypeListByTaskOrProductivity() throws Exception {
		// With the flag set to Y, only types reached through the listed task types count: HA_TT1
		// leads to HA_PT1, which is HAPT1.
		YFCElement out = api("getProductivityTypeList", "<ProductivityType OrganizationCode=\"HA_O1\" ConsiderProductivityOrTask=\"Y\">"
				+ "<TaskTypes><TaskType TaskType=\"HA_TT1\"/></TaskTypes></ProductivityType>");
		assertEquals(List.of("HAPT1"), values(out, "ProductivityTypeKey"));
		// A productivity filter for a user with no records yields an empty list.
		out = api("getProductivityTypeList", "<ProductivityType OrganizationCode=\"HA_O1\" ConsiderProductivityOrTask=\"Y\">"
				+ "<ProductivityList><Productivity UserId=\"HA_NONE\"/></ProductivityList></ProductivityType>");
		assertEquals(List.of(), values(out, "ProductivityTypeKey"));
	}
}
