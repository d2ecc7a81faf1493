/*
 * Exercises the task, task type, batch, activity and user transaction constraint APIs against one
 * data set seeded once for the class. Unlike the other API tests, each call opens its own context
 * and commits on success, so what one test changes stays in the database for later tests. For that
 * reason every test works on its own task keys, such as HB3 for cancel, HB2 for change and HB4 and
 * HB5 for completion, or inserts fresh rows. Results are checked both in the API output, read with
 * keys, and in the tables directly, read with col or TestDB.column.
 */
package com.pelmevel.ysc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.shared.ysc.struct.YSCDocumentStruct;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The task, task type, batch, activity and user constraint APIs by name. */
class YSCTaskApiTest {

	/**
	 * Column prefix for task inserts; each row appends key, ID, organization, type, status,
	 * assignee (a single space when unassigned), the summary flag and the start time.
	 */
	private static final String TASK = "INSERT INTO YFS_TASK (TASK_KEY, TASK_ID, ORGANIZATION_CODE, TASK_TYPE, TASK_STATUS, ASSIGNED_TO_USER_ID, IS_SUMMARY_TASK, START_NO_EARLIER_THAN) VALUES ";

	/**
	 * Enterprise HBE with node HBN1 (ship node HBN1) and node HBN2; users HBU1, HBU2 of HBN1;
	 * task type HBPICK of HBN1; tasks of HBN1 (HB1 .. HB5, summary HB9) and HB6 of HBN2.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		// Runs once, so the seed rows are shared by all tests, whatever order they run in.
		TestDB.init();
		// HBN1 is both an organization and a ship node; HBN2 is an organization only. The two
		// users start with opposite availability: HBU1 Y and HBU2 N.
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY, IS_NODE, IS_ENTERPRISE) VALUES ('HBN1', 'HBN1', 'HBE', 'Y', 'N')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY, IS_NODE, IS_ENTERPRISE) VALUES ('HBN2', 'HBN2', 'HBE', 'Y', 'N')",
				"INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, NODE_ORG_CODE) VALUES ('HBN1', 'HBN1', 'HBN1')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('HBU1', 'HBU1', 'HBN1')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('HBU2', 'HBU2', 'HBN1')",
				"INSERT INTO YFS_USER_ACTIVITY (USER_ACTIVITY_KEY, USER_ID, ORGANIZATION_CODE, TASK_AVAILABILITY) VALUES ('HBA1', 'HBU1', 'HBN1', 'Y')",
				"INSERT INTO YFS_USER_ACTIVITY (USER_ACTIVITY_KEY, USER_ID, ORGANIZATION_CODE, TASK_AVAILABILITY) VALUES ('HBA2', 'HBU2', 'HBN1', 'N')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, ACTIVITY_GROUP_ID) VALUES ('HBTT1', 'HBN1', 'HBPICK', 'PICK')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, ACTIVITY_GROUP_ID) VALUES ('HBTT2', 'HBN2', 'HBPICK', 'PICK')",
				TASK + "('HB1', 'HB1', 'HBN1', 'HBPICK', '1100', ' ', 'N', '2020-01-01 00:00:00')",
				TASK + "('HB2', 'HB2', 'HBN1', 'HBPICK', '1200', 'HBU1', 'N', '2020-01-01 00:00:00')",
				TASK + "('HB3', 'HB3', 'HBN1', 'HBPICK', '1100', ' ', 'N', '2020-01-01 00:00:00')",
				TASK + "('HB4', 'HB4', 'HBN1', 'HBPICK', '1100', ' ', 'N', '2020-01-01 00:00:00')",
				TASK + "('HB5', 'HB5', 'HBN1', 'HBPICK', '1100', ' ', 'N', '2020-01-01 00:00:00')",
				TASK + "('HB9', 'HB9', 'HBN1', 'HBPICK', '1100', ' ', 'Y', '2020-01-01 00:00:00')",
				TASK + "('HB6', 'HB6', 'HBN2', 'HBPICK', '1100', ' ', 'N', '2020-01-01 00:00:00')",
				"INSERT INTO YFS_TASK_REFERENCE (TASK_REFERENCE_KEY, TASK_KEY, REFERENCE_NAME, REFERENCE_VALUE) VALUES ('HBR1', 'HB1', 'ShipmentNo', 'S1')",
				"INSERT INTO YFS_TASK_REFERENCE (TASK_REFERENCE_KEY, TASK_KEY, REFERENCE_NAME, REFERENCE_VALUE) VALUES ('HBR2', 'HB1', 'OrderNo', 'O1')");
	}

	private static YFCElement call(String api, String input) throws Exception {
		// Default user test, who sees every organization's tasks until the data security rule is
		// added.
		return call("test", api, input);
	}

	private static YFCElement call(String user, String api, String input) throws Exception {
		// The user given here becomes the context's user, which is what lets
		// getTaskListWithDataSecurity call as HBU1.
		YCPContext ctx = new YCPContext(user, "test");
		try {
			YFCElement out = TestDB.api(ctx, api, input);
			// Committing makes the change visible to the JDBC reads in TestDB.column and to later
			// calls, each of which uses a new context.
			ctx.commit();
			return out;
		} finally {
			// Runs on every path: after a commit there is nothing left to undo, and after a
			// failing API call it discards any partial writes before the exception reaches the
			// caller.
			ctx.rollback();
			ctx.close();
		}
	}

	private static String col(String sql) throws Exception {
		List<String> l = TestDB.column(sql);
		// Null when the query finds no row, which lets tests assert that a row was deleted.
		return l.isEmpty() ? null : l.get(0);
	}

	private static String code(String api, String input) {
		// Fails the test unless the call throws YFCException, and returns that exception's error
		// code; the failing call's work is rolled back in call.
		return assertThrows(YFCException.class, () -> call(api, input)).getErrorCode();
	}

	private static List<String> keys(YFCElement list, String attr) {
		List<String> l = new ArrayList<String>();
		for (YFCElement e : list.getChildren()) {
			l.add(e.getAttribute(attr));
		}
		return l;
	}

	/** An open task is cancelled; a summary task cannot be (YCP0213). */
	@Test
	void cancelTask() throws Exception {
		// Cancelling sets status 9000 in both the returned task and the stored row.
		assertEquals("9000", call("cancelTask", "<Task TaskKey=\"HB3\"/>").getAttribute("TaskStatus"));
		assertEquals("9000", col("SELECT TASK_STATUS FROM YFS_TASK WHERE TASK_KEY = 'HB3'"));
		// HB9 was seeded with IS_SUMMARY_TASK Y, which makes it the one task that cannot be
		// cancelled.
		assertEquals("YCP0213", code("cancelTask", "<Task TaskKey=\"HB9\"/>"));
	}

	/** HB2 goes from HBU1 to HBU2; back in 1100 it makes HBU2 available. */
	@Test
	void changeTask() throws Exception {
		// HB2 starts at status 1200 assigned to HBU1; it moves to HBU2 and back to 1100 in one
		// call.
		call("changeTask", "<Task TaskKey=\"HB2\" AssignedToUserId=\"HBU2\" TaskStatus=\"1100\"/>");
		assertEquals("HBU2", col("SELECT ASSIGNED_TO_USER_ID FROM YFS_TASK WHERE TASK_KEY = 'HB2'"));
		// HBU2 was seeded with TASK_AVAILABILITY N, so Y here comes from the change.
		assertEquals("Y", col("SELECT TASK_AVAILABILITY FROM YFS_USER_ACTIVITY WHERE USER_ID = 'HBU2'"));
	}

	/** A new open task of HBPICK. */
	@Test
	void createTask() throws Exception {
		YFCElement out = call("createTask", "<Task OrganizationCode=\"HBN1\" TaskType=\"HBPICK\" TaskId=\"HBNEW\"/>");
		assertNotNull(out.getAttribute("TaskKey"));
		// Only organization, type and ID are given; the stored status defaults to 1100.
		assertEquals("1100", col("SELECT TASK_STATUS FROM YFS_TASK WHERE TASK_ID = 'HBNEW'"));
	}

	/** The task with its type, its two references and its task type (of its organization). */
	@Test
	void getTaskDetails() throws Exception {
		YFCElement out = call("getTaskDetails", "<Task TaskKey=\"HB1\"/>");
		assertEquals("HBPICK", out.getAttribute("TaskType"));
		assertEquals("HBN1", out.getAttribute("OrganizationCode"));
		// HB1 is the only task seeded with references, and they come back in key order.
		assertEquals(List.of("HBR1", "HBR2"), keys(out.getChildElement("TaskReferences"), "TaskReferenceKey"));
		// Both seeded task types are named HBPICK; the HBN1 task gets HBTT1, not HBN2's HBTT2.
		assertEquals("HBTT1", out.getChildElement("TaskType").getAttribute("TaskTypeKey"));
	}

	/** HB4 in progress, then completed with its end time; an EP veto stops it (YSC80_0009). */
	@Test
	void registerTaskProgressAndCompletion() throws Exception {
		// Status moves from 1100 to 1300, then to 2000 with an end time stamped on completion.
		assertEquals("1300", call("registerTaskInProgress", "<Task TaskKey=\"HB4\"/>").getAttribute("TaskStatus"));
		call("registerTaskCompletion", "<Task TaskKey=\"HB4\"/>");
		assertEquals("2000", col("SELECT TASK_STATUS FROM YFS_TASK WHERE TASK_KEY = 'HB4'"));
		assertNotNull(col("SELECT END_TIME_STAMP FROM YFS_TASK WHERE TASK_KEY = 'HB4'"));
		// The extension only refuses HB5, so completion of any other task passes through it
		// unchanged.
		YCPExtensionPointRegistry.getInstance().registerExtension("com.pelmevel.ysc.ep.beforeRegisterTaskCompletionEP", (ctx, ep, o) -> {
			YSCDocumentStruct s = (YSCDocumentStruct) o;
			if ("HB5".equals(s.getDocument().getDocumentElement().getAttribute("TaskKey"))) {
				s.setCanProceed(false);
			}
		});
		// The refusal surfaces as YSC80_0009, and since call rolls back, HB5 keeps its seeded
		// 1100.
		assertEquals("YSC80_0009", code("registerTaskCompletion", "<Task TaskKey=\"HB5\"/>"));
		assertEquals("1100", col("SELECT TASK_STATUS FROM YFS_TASK WHERE TASK_KEY = 'HB5'"));
	}

	/** With data security on, node user HBU1 sees only HBN1's tasks. */
	@Test
	void getTaskListWithDataSecurity() throws Exception {
		// Before the rule exists, user test filtering on HBN2 sees HBN2's HB6.
		assertEquals(List.of("HB6"), keys(call("getTaskList", "<Task TaskType=\"HBPICK\" OrganizationCode=\"HBN2\"/>"), "TaskKey"));
		// Adding this DEFAULT policy row switches data security on, and the finally block deletes
		// it so the tests that follow run without it.
		TestDB.sql("INSERT INTO YFS_DATA_ACCESS_POLICY_RULES (DATA_ACCESS_POLICY_RULES_KEY, ORGANIZATION_CODE) VALUES ('HBDAP', 'DEFAULT')");
		try {
			// Filter on TaskId HB with TaskIdQryType FLIKE; the assertions only check that HB1 is
			// present and HB6 is absent, so other HBN1 tasks may also appear.
			List<String> seen = keys(call("HBU1", "getTaskList", "<Task TaskType=\"HBPICK\" TaskIdQryType=\"FLIKE\" TaskId=\"HB\"/>"), "TaskKey");
			assertEquals(false, seen.contains("HB6"), seen.toString());
			assertEquals(true, seen.contains("HB1"), seen.toString());
			// Even naming HBN2 outright gives HBU1 an empty list rather than HB6.
			assertEquals(List.of(), keys(call("HBU1", "getTaskList", "<Task OrganizationCode=\"HBN2\"/>"), "TaskKey"));
		} finally {
			TestDB.sql("DELETE FROM YFS_DATA_ACCESS_POLICY_RULES WHERE DATA_ACCESS_POLICY_RULES_KEY = 'HBDAP'");
		}
	}

	/** Counts per task type and status. */
	@Test
	void getTaskSummary() throws Exception {
		// Organization HBN3 and type HBSUM are used by no other rows, so the counts cover these
		// three tasks only.
		TestDB.sql(TASK + "('HBS1', 'HBS1', 'HBN3', 'HBSUM', '1100', ' ', 'N', '2020-01-01 00:00:00')",
				TASK + "('HBS2', 'HBS2', 'HBN3', 'HBSUM', '1100', ' ', 'N', '2020-01-01 00:00:00')",
				TASK + "('HBS3', 'HBS3', 'HBN3', 'HBSUM', '2000', ' ', 'N', '2020-01-01 00:00:00')");
		YFCElement out = call("getTaskSummary", "<Task OrganizationCode=\"HBN3\"/>");
		// Three tasks in total: two in 1100 and one in 2000.
		assertEquals("3", out.getAttribute("NumberOfTasks"));
		YFCElement type = out.getChildElement("TaskType");
		assertEquals("HBSUM", type.getAttribute("TaskType"));
		// The children of the TaskType element are one entry per status, each with its own count,
		// here 2 for 1100 and 1 for 2000.
		assertEquals(List.of("2", "1"), keys(type, "NumberOfTasks"));
		assertEquals(List.of("1100", "2000"), keys(type, "TaskStatus"));
	}

	/** The two references of HB1. */
	@Test
	void getTaskReferenceList() throws Exception {
		assertEquals(List.of("HBR1", "HBR2"), keys(call("getTaskReferenceList", "<TaskReference TaskKey=\"HB1\"/>"), "TaskReferenceKey"));
	}

	/** Node HBN1 lists HBN1's task types; no node, org or key → YCP0097; unknown org → YFS10001. */
	@Test
	void getTaskTypes() throws Exception {
		// Filtering by Node HBN1 returns only HBN1's type, though HBN2 has a type of the same
		// name.
		assertEquals(List.of("HBTT1"), keys(call("getTaskTypeList", "<TaskType Node=\"HBN1\" TaskType=\"HBPICK\"/>"), "TaskTypeKey"));
		assertEquals("HBTT2", call("getTaskTypeDetails", "<TaskType OrganizationCode=\"HBN2\" TaskType=\"HBPICK\"/>").getAttribute("TaskTypeKey"));
		// With none of node, organization or key, the details call fails with YCP0097.
		assertEquals("YCP0097", code("getTaskTypeDetails", "<TaskType TaskType=\"HBPICK\"/>"));
		// HBNX has no organization row, which gives YFS10001.
		assertEquals("YFS10001", code("getTaskTypeList", "<TaskType OrganizationCode=\"HBNX\" TaskType=\"HBPICK\"/>"));
	}

	/** HBU1 made unavailable; neither UserId nor OrganizationCode → YCP0073. */
	@Test
	void markTaskAvailability() throws Exception {
		// HBU1 was seeded available, so N shows the call took effect.
		call("markTaskAvailability", "<TaskAvailability UserId=\"HBU1\" TasksAvailable=\"N\"/>");
		assertEquals("N", col("SELECT TASK_AVAILABILITY FROM YFS_USER_ACTIVITY WHERE USER_ID = 'HBU1'"));
		// Omitting both UserId and OrganizationCode fails with YCP0073.
		assertEquals("YCP0073", code("markTaskAvailability", "<TaskAvailability TasksAvailable=\"N\"/>"));
	}

	/** A batch of two tasks, changed, completed with them; another batch undone. */
	@Test
	void batches() throws Exception {
		// Three fresh tasks so that batching does not disturb the shared HB tasks.
		TestDB.sql(TASK + "('HBB1', 'HBB1', 'HBN1', 'HBPICK', '1100', ' ', 'N', '2020-01-01 00:00:00')",
				TASK + "('HBB2', 'HBB2', 'HBN1', 'HBPICK', '1100', ' ', 'N', '2020-01-01 00:00:00')",
				TASK + "('HBB3', 'HBB3', 'HBN1', 'HBPICK', '1100', ' ', 'N', '2020-01-01 00:00:00')");
		// Tasks can be named by key, as HBB1 is, or by ID, as HBB2 is.
		YFCElement out = call("createBatch", "<Batch BatchNo=\"HBBATCH\"><Tasks><Task TaskKey=\"HBB1\"/><Task TaskId=\"HBB2\"/></Tasks></Batch>");
		String key = out.getAttribute("BatchKey");
		assertEquals(List.of("HBB1", "HBB2"), keys(out.getChildElement("Tasks"), "TaskKey"));
		// No organization, type or status is given, yet the stored batch row reads HBN1 HBPICK
		// 1100, the values its tasks carry.
		assertEquals(List.of("HBN1 HBPICK 1100"), TestDB.column("SELECT ORGANIZATION_CODE || ' ' || TASK_TYPE || ' ' || STATUS FROM YFS_BATCH WHERE BATCH_NO = 'HBBATCH'"));
		assertEquals(List.of("HBB1", "HBB2"), TestDB.column("SELECT TASK_KEY FROM YFS_TASK WHERE BATCH_KEY = '" + key + "' ORDER BY TASK_KEY"));

		// The batch is found by number plus organization; HBB2 is removed and HBB3 added, leaving
		// HBB1 and HBB3.
		out = call("changeBatch", "<Batch BatchNo=\"HBBATCH\" OrganizationCode=\"HBN1\"><Tasks><Task TaskKey=\"HBB2\" Operation=\"Delete\"/><Task TaskKey=\"HBB3\"/></Tasks></Batch>");
		assertEquals(List.of("HBB1", "HBB3"), keys(out.getChildElement("Tasks"), "TaskKey"));

		call("registerBatchCompletion", "<Batch BatchKey=\"" + key + "\"/>");
		assertEquals("2000", col("SELECT STATUS FROM YFS_BATCH WHERE BATCH_KEY = '" + key + "'"));
		// Completing the batch sets 2000 on it and on its current tasks HBB1 and HBB3; HBB2,
		// removed earlier, keeps 1100.
		assertEquals(List.of("2000", "1100", "2000"), TestDB.column("SELECT TASK_STATUS FROM YFS_TASK WHERE TASK_KEY IN ('HBB1', 'HBB2', 'HBB3') ORDER BY TASK_KEY"));

		// HBB2 is free again, so a second, unnumbered batch can take it.
		String other = call("createBatch", "<Batch><Tasks><Task TaskKey=\"HBB2\"/></Tasks></Batch>").getAttribute("BatchKey");
		call("undoBatch", "<Batch BatchKey=\"" + other + "\"/>");
		// Undo deletes the batch row itself.
		assertNull(col("SELECT BATCH_KEY FROM YFS_BATCH WHERE BATCH_KEY = '" + other + "'"));
		// The task's BATCH_KEY returns to a single space, the same blank used for unassigned tasks
		// in the seed.
		assertEquals(" ", col("SELECT BATCH_KEY FROM YFS_TASK WHERE TASK_KEY = 'HBB2'"));
		// Undoing again fails with YCP0045 because the batch no longer exists.
		assertEquals("YCP0045", code("undoBatch", "<Batch BatchKey=\"" + other + "\"/>"));
	}

	/**
	 * A live batch comes with its attributes and its two tasks (the shipped templates); a
	 * batch only in history is still found and listed with isHistory=Y.
	 */
	@Test
	void batchDetailsAndHistory() throws Exception {
		// The BATCH_STATUS common code for 1100 supplies the description Open, and the UPDATE
		// links both new tasks to HBL1.
		TestDB.sql("INSERT INTO YFS_BATCH (BATCH_KEY, BATCH_NO, ORGANIZATION_CODE, TASK_TYPE, STATUS) VALUES ('HBL1', 'HBL1', 'HBN1', 'HBPICK', '1100')",
				"INSERT INTO YFS_COMMON_CODE (COMMON_CODE_KEY, ORGANIZATION_CODE, CODE_TYPE, CODE_VALUE, CODE_SHORT_DESCRIPTION) VALUES ('HBCC1', 'DEFAULT', 'BATCH_STATUS', '1100', 'Open')",
				TASK + "('HBL1T1', 'HBL1T1', 'HBN1', 'HBPICK', '1100', ' ', 'N', '2020-01-01 00:00:00')",
				TASK + "('HBL1T2', 'HBL1T2', 'HBN1', 'HBPICK', '1100', ' ', 'N', '2020-01-01 00:00:00')",
				"UPDATE YFS_TASK SET BATCH_KEY = 'HBL1' WHERE TASK_KEY IN ('HBL1T1', 'HBL1T2')");
		YFCElement live = call("getBatchDetails", "<Batch BatchKey=\"HBL1\"/>");
		// Number, node and status description are joined with spaces: HBL1, HBN1 and Open.
		assertEquals("HBL1 HBN1 Open", live.getAttribute("BatchNo") + " " + live.getAttribute("Node") + " " + live.getAttribute("BatchStatusDesc"));
		assertEquals(List.of("HBL1T1", "HBL1T2"), keys(live.getChildElement("Tasks"), "TaskKey"));
		// The list output nests each batch with its status description and its tasks, as the
		// details output does.
		YFCElement listed = call("getBatchList", "<Batch BatchNo=\"HBL1\"/>").getChildElement("Batch");
		assertEquals("Open", listed.getAttribute("BatchStatusDesc"));
		assertEquals(List.of("HBL1T1", "HBL1T2"), keys(listed.getChildElement("Tasks"), "TaskKey"));

		// HBH1 exists only in the history table YFS_BATCH_H.
		TestDB.sql("INSERT INTO YFS_BATCH_H (BATCH_KEY, BATCH_NO, ORGANIZATION_CODE, STATUS) VALUES ('HBH1', 'HBH1', 'HBN1', '2000')");
		assertEquals("HBH1", call("getBatchDetails", "<Batch BatchKey=\"HBH1\"/>").getAttribute("BatchNo"));
		// The details call finds the history batch without being told, but the list stays empty
		// until isHistory=Y is passed.
		assertEquals(List.of(), keys(call("getBatchList", "<Batch BatchNo=\"HBH1\"/>"), "BatchKey"));
		assertEquals(List.of("HBH1"), keys(call("getBatchList", "<Batch BatchNo=\"HBH1\" isHistory=\"Y\"/>"), "BatchKey"));
	}

	/** An activity created, listed, read, modified and deleted. */
	@Test
	void activities() throws Exception {
		// The key comes from the create output and drives the list, modify, read and delete calls
		// that follow.
		String key = call("createActivity", "<Activity ActivityCode=\"HBA1\" Description=\"one\"/>").getAttribute("ActivityKey");
		assertEquals(List.of(key), keys(call("getActivityList", "<Activity ActivityCode=\"HBA1\"/>"), "ActivityKey"));
		call("modifyActivity", "<Activity ActivityKey=\"" + key + "\" Description=\"two\"/>");
		assertEquals("two", call("getActivityDetails", "<Activity ActivityKey=\"" + key + "\"/>").getAttribute("Description"));
		call("deleteActivity", "<Activity ActivityKey=\"" + key + "\"/>");
		// After the delete, the same filter lists nothing.
		assertEquals(List.of(), keys(call("getActivityList", "<Activity ActivityCode=\"HBA1\"/>"), "ActivityKey"));
		// Activity groups are seeded directly and only listed.
		TestDB.sql("INSERT INTO YFS_BASE_ACTIVITY_GROUP (BASE_ACTIVITY_GROUP_KEY, ACTIVITY_GROUP_ID) VALUES ('HBG1', 'HBGROUP')");
		assertEquals(List.of("HBG1"), keys(call("getActivityGroupList", "<BaseActivityGroup ActivityGroupId=\"HBGROUP\"/>"), "BaseActivityGroupKey"));
	}

	/**
	 * A constraint of HBU1 created active by default, modified, read, listed, deleted; an
	 * unknown user → YFS10001 naming it.
	 */
	@Test
	void userTranConstraints() throws Exception {
		// ACTIVE_FLAG is not in the input, yet the stored row has Y.
		String key = call("createUserTranConstraint", "<UserTranConstraints AssignedToUserId=\"HBU1\" OrganizationCode=\"HBN1\" TaskType=\"HBPICK\" ShipmentKey=\"HBSH\"/>").getAttribute("UserTranConstraintsKey");
		assertEquals("Y", col("SELECT ACTIVE_FLAG FROM YFS_USER_TRAN_CONSTRAINTS WHERE USER_TRAN_CONSTRAINTS_KEY = '" + key + "'"));
		call("modifyUserTranConstraint", "<UserTranConstraints UserTranConstraintsKey=\"" + key + "\" AssignedToUserId=\"HBU2\"/>");
		assertEquals("HBU2", call("getUserTranConstraintDetails", "<UserTranConstraints UserTranConstraintsKey=\"" + key + "\"/>").getAttribute("AssignedToUserId"));
		// The constraint is found by the shipment key it was created with.
		assertEquals(List.of(key), keys(call("getUserTranConstraintList", "<UserTranConstraints ShipmentKey=\"HBSH\"/>"), "UserTranConstraintsKey"));
		// Without AssignedToUserId the create fails with YFS10364.
		assertEquals("YFS10364", code("createUserTranConstraint", "<UserTranConstraints OrganizationCode=\"HBN1\"/>"));
		YFCException e = assertThrows(YFCException.class, () -> call("createUserTranConstraint", "<UserTranConstraints AssignedToUserId=\"HBUX\" OrganizationCode=\"HBN1\"/>"));
		assertEquals("YFS10001", e.getErrorCode());
		// The YFS10001 error for the unknown user HBUX carries the offending user ID as an
		// attribute.
		assertEquals("HBUX", e.getAttribute("AssignedToUserId"));
		call("deleteUserTranConstraint", "<UserTranConstraints UserTranConstraintsKey=\"" + key + "\"/>");
		// Once deleted, reading the constraint by its old key fails with YCP0045.
		assertEquals("YCP0045", code("getUserTranConstraintDetails", "<UserTranConstraints UserTranConstraintsKey=\"" + key + "\"/>"));
	}
}
