package com.pelmevel.ycp.em.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.ysc.struct.YSCAfterRejectTasksStruct;
import com.pelmevel.testutil.MainRun;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The getNextTask, acceptTasks and rejectTasks APIs through the dispatcher; the two mains. */
class YCPTaskSchedulingTest {

	/**
	 * Static because the extension lambda registered once in setUp appends here for the whole
	 * class. Each entry is "taskKey/userId", and tests check membership only.
	 */
	private static final List<String> rejected = new ArrayList<String>();
	/**
	 * The column order here must match every value tuple that follows. ASSIGNED_TO_USER_ID ' '
	 * marks an unassigned task.
	 */
	private static final String TASK = "INSERT INTO YFS_TASK (TASK_KEY, TASK_ID, ORGANIZATION_CODE, TASK_TYPE, TASK_STATUS, ASSIGNED_TO_USER_ID, IS_SUMMARY_TASK, SHIPMENT_KEY, START_NO_EARLIER_THAN) VALUES ";

	/**
	 * Node TSN1 with logged-in users TSU1, TSU2 and user TSU3; task type TSPICK (one user per shipment) with open
	 * tasks TS1, TS2 of shipment SH1, TS3 of SH2, summary task TS9, and TS4 of SH3, which another
	 * user's manual constraint reserves; task type TSREP with TSU4's manual constraints on SH6 (open
	 * TS6) and SH7 (TS7, held by TSX); task type TSPUT with TS5 in 1200 for TSU1 and
	 * TSU1's auto constraint on SH5.
	 */
	static final String[] DATA = { "INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('TSUK1', 'TSU1', 'TSN1')",
			"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('TSUK2', 'TSU2', 'TSN1')",
			"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('TSUK3', 'TSU3', 'TSN1')",
			"INSERT INTO YFS_USER_ACTIVITY (USER_ACTIVITY_KEY, USER_ID, ORGANIZATION_CODE, TASK_AVAILABILITY) VALUES ('TSA1', 'TSU1', 'TSN1', 'Y')",
			"INSERT INTO YFS_USER_ACTIVITY (USER_ACTIVITY_KEY, USER_ID, ORGANIZATION_CODE, TASK_AVAILABILITY) VALUES ('TSA2', 'TSU2', 'TSN1', 'Y')",
			"INSERT INTO YFS_USER_TRAN_CONSTRAINTS (USER_TRAN_CONSTRAINTS_KEY, ASSIGNED_TO_USER_ID, ORGANIZATION_CODE, TASK_TYPE, ACTIVE_FLAG, SHIPMENT_KEY, ZONE_ID) VALUES ('TSMC3', 'TSU9', 'TSN1', 'TSPICK', 'Y', 'SH3', ' ')",
			"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, ACTIVITY_GROUP_ID, MAX_USERS_ALLOWED, PRIMARY_TASK_REFERENCE) VALUES ('TSTT1', 'TSN1', 'TSPICK', 'PICK', 1, 'ShipmentKey')",
			"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, ACTIVITY_GROUP_ID, MAX_USERS_ALLOWED, PRIMARY_TASK_REFERENCE) VALUES ('TSTT2', 'TSN1', 'TSPUT', 'PUTAWAY', 1, 'ShipmentKey')",
			TASK + "('TS1', 'TS1', 'TSN1', 'TSPICK', '1100', ' ', 'N', 'SH1', '2020-01-01 00:00:00')",
			TASK + "('TS2', 'TS2', 'TSN1', 'TSPICK', '1100', ' ', 'N', 'SH1', '2020-01-01 00:00:00')",
			TASK + "('TS3', 'TS3', 'TSN1', 'TSPICK', '1100', ' ', 'N', 'SH2', '2020-01-01 00:00:00')",
			TASK + "('TS9', 'TS9', 'TSN1', 'TSPICK', '1100', ' ', 'Y', 'SH2', '2020-01-01 00:00:00')",
			TASK + "('TS4', 'TS4', 'TSN1', 'TSPICK', '1100', ' ', 'N', 'SH3', '2020-01-01 00:00:00')",
			TASK + "('TS6', 'TS6', 'TSN1', 'TSREP', '1100', ' ', 'N', 'SH6', '2020-01-01 00:00:00')",
			TASK + "('TS7', 'TS7', 'TSN1', 'TSREP', '1100', 'TSX', 'N', 'SH7', '2020-01-01 00:00:00')",
			"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('TSUK4', 'TSU4', 'TSN1')",
			"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, ACTIVITY_GROUP_ID) VALUES ('TSTT3', 'TSN1', 'TSREP', 'REPLENISHMENT')",
			"INSERT INTO YFS_USER_TRAN_CONSTRAINTS (USER_TRAN_CONSTRAINTS_KEY, ASSIGNED_TO_USER_ID, ORGANIZATION_CODE, TASK_TYPE, ACTIVE_FLAG, SHIPMENT_KEY, ZONE_ID) VALUES ('TSMC6', 'TSU4', 'TSN1', 'TSREP', 'Y', 'SH6', ' ')",
			"INSERT INTO YFS_USER_TRAN_CONSTRAINTS (USER_TRAN_CONSTRAINTS_KEY, ASSIGNED_TO_USER_ID, ORGANIZATION_CODE, TASK_TYPE, ACTIVE_FLAG, SHIPMENT_KEY, ZONE_ID) VALUES ('TSMC7', 'TSU4', 'TSN1', 'TSREP', 'Y', 'SH7', ' ')",
			TASK + "('TS5', 'TS5', 'TSN1', 'TSPUT', '1200', 'TSU1', 'N', 'SH5', '2020-01-01 00:00:00')",
			"INSERT INTO YFS_AUTO_USER_CONSTRAINTS (AUTO_USER_CONSTRAINTS_KEY, ASSIGNED_TO_USER_ID, ORGANIZATION_CODE, TASK_TYPE, ACTIVE_FLAG, SHIPMENT_KEY) VALUES ('TSAC5', 'TSU1', 'TSN1', 'TSPUT', 'Y', 'SH5')" };

	/**
	 * Data load once for the class and call() commits, so the tests share rows. Each test changes
	 * only its own tasks and asserts only on rows no other test changes.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		TestDB.init();
		TestDB.sql(DATA);
		// Registered after the data load. It records every rejection the API reports, including
		// rejections from any other test.
		YCPExtensionPointRegistry.getInstance().registerExtension("com.pelmevel.ysc.ep.afterRejectTasksEP",
				(ctx, ep, o) -> rejected.add(((YSCAfterRejectTasksStruct) o).getTask().getTask_Key() + "/" + ((YSCAfterRejectTasksStruct) o).getUserId()));
	}

	/**
	 * A successful call commits, so later TestDB queries see the change. On an exception the
	 * commit is skipped and the rollback discards partial writes. acceptTasks relies on this when
	 * it finds TS2 still 1100 after a failed call.
	 */
	private static YFCElement call(String api, String input) throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFCElement out = TestDB.api(ctx, api, input);
			ctx.commit();
			return out;
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}

	/**
	 * The key is pasted into the SQL, so only the fixed test keys belong here. get(0) fails if the
	 * key has no row, and a NULL column comes back as null.
	 */
	private static String task(String key, String column) throws Exception {
		return TestDB.column("SELECT " + column + " FROM YFS_TASK WHERE TASK_KEY = '" + key + "'").get(0);
	}

	/**
	 * One task (of the lowest id) is found and accepted for TSU1, who then holds an auto
	 * constraint on SH1; the user limit and another user's manual constraint keep tasks back.
	 */
	@Test
	void getNextTaskAutoAccepts() throws Exception {
		// The ShipmentKey filter leaves TS1 and TS2. Only TS1 is returned and accepted, and TS2
		// stays open.
		YFCElement out = call("getNextTask", "<GetNextTask UserId=\"TSU1\" OrganizationCode=\"TSN1\" TaskType=\"TSPICK\" AutoAccept=\"Y\"><Task ShipmentKey=\"SH1\"/></GetNextTask>");
		assertEquals("Y", out.getAttribute("TasksFound"));
		assertEquals("1", out.getAttribute("TotalNumberOfRecords"));
		YFCElement t = out.getChildElement("Task");
		assertEquals("TS1", t.getAttribute("TaskKey"));
		assertEquals("1200", task("TS1", "TASK_STATUS"));
		assertEquals("TSU1", task("TS1", "ASSIGNED_TO_USER_ID"));
		assertEquals("1100", task("TS2", "TASK_STATUS"));
		// Auto-accepting creates the auto constraint that later keeps SH1 from other users.
		assertEquals(List.of("TSU1"), TestDB.column("SELECT ASSIGNED_TO_USER_ID FROM YFS_AUTO_USER_CONSTRAINTS WHERE SHIPMENT_KEY = 'SH1' AND ACTIVE_FLAG = 'Y'"));
		// The acceptance is audited with its new status.
		assertEquals(List.of("1200"), TestDB.column("SELECT NEW_STATUS FROM YFS_TASK_STATUS_AUDIT WHERE TASK_KEY = 'TS1'"));

		// SH1 is TSU1's (one user per shipment), so TSU2 gets nothing and is marked unavailable.
		out = call("getNextTask", "<GetNextTask UserId=\"TSU2\" OrganizationCode=\"TSN1\" TaskType=\"TSPICK\"><Task ShipmentKey=\"SH1\"/></GetNextTask>");
		assertEquals(null, out.getChildElement("Task"));
		assertEquals(List.of("N"), TestDB.column("SELECT TASK_AVAILABILITY FROM YFS_USER_ACTIVITY WHERE USER_ID = 'TSU2'"));
		// TS4 is reserved for TSU9 by a manual constraint.
		out = call("getNextTask", "<GetNextTask UserId=\"TSU3\" OrganizationCode=\"TSN1\" TaskType=\"TSPICK\"><Task ShipmentKey=\"SH3\"/></GetNextTask>");
		assertEquals("N", out.getAttribute("TasksFound"));

		// Of TSU4's two constraints' tasks only the unassigned TS6 qualifies.
		out = call("getNextTask", "<GetNextTask UserId=\"TSU4\" OrganizationCode=\"TSN1\" TaskType=\"TSREP\" MaximumNumberOfTasks=\"2\"/>");
		assertEquals("1", out.getAttribute("TotalNumberOfRecords"));
		assertEquals("TS6", out.getChildElement("Task").getAttribute("TaskKey"));

		// Without UserId the API fails with YCP0149 before any search.
		YFCException ex = assertThrows(YFCException.class, () -> call("getNextTask", "<GetNextTask OrganizationCode=\"TSN1\"/>"));
		assertEquals("YCP0149", ex.getErrorCode());
	}

	/** TS3 accepted by TSU1; canProceed missing → YSC80_0009; summary task → YCP0155. */
	@Test
	void acceptTasks() throws Exception {
		YFCElement out = call("acceptTasks", "<AcceptTasks UserId=\"TSU1\"><Task TaskKey=\"TS3\" canProceed=\"Y\"/></AcceptTasks>");
		assertEquals("TS3", out.getChildElement("Task").getAttribute("TaskKey"));
		assertEquals("1200", task("TS3", "TASK_STATUS"));
		assertEquals("TSU1", task("TS3", "ASSIGNED_TO_USER_ID"));

		// canProceed is required on each Task, and its absence gives YSC80_0009.
		YFCException ex = assertThrows(YFCException.class, () -> call("acceptTasks", "<AcceptTasks UserId=\"TSU1\"><Task TaskKey=\"TS2\"/></AcceptTasks>"));
		assertEquals("YSC80_0009", ex.getErrorCode());
		ex = assertThrows(YFCException.class, () -> call("acceptTasks", "<AcceptTasks UserId=\"TSU1\"><Task TaskKey=\"TS9\" canProceed=\"Y\"/></AcceptTasks>"));
		assertEquals("YCP0155", ex.getErrorCode());
		// The failed calls were rolled back, so TS2 is untouched.
		assertEquals("1100", task("TS2", "TASK_STATUS"));
	}

	/** TS5 back to 1100 and unassigned; TSU1's constraint on SH5 is removed; afterRejectTasksEP told. */
	@Test
	void rejectTasks() throws Exception {
		// No UserId is given. The user passed to afterRejectTasksEP, TSU1, comes from the task's
		// own assignment.
		YFCElement out = call("rejectTasks", "<RejectTasks><Task TaskKey=\"TS5\"/></RejectTasks>");
		assertEquals("TS5", out.getChildElement("Task").getAttribute("TaskKey"));
		assertEquals("1100", task("TS5", "TASK_STATUS"));
		// Unassigned is a single space, matching how open tasks are seeded, not NULL.
		assertEquals(" ", task("TS5", "ASSIGNED_TO_USER_ID"));
		assertEquals(null, task("TS5", "ASSIGNMENT_NO"));
		assertEquals(List.of(), TestDB.column("SELECT AUTO_USER_CONSTRAINTS_KEY FROM YFS_AUTO_USER_CONSTRAINTS WHERE AUTO_USER_CONSTRAINTS_KEY = 'TSAC5'"));
		assertTrue(rejected.contains("TS5/TSU1"), rejected.toString());
	}

	/** The mains, each in its own process on a database holding the data, read c:/TestData/getNextTask.txt and c:/TestData/accepttask.txt under the working directory and commit. */
	@Test
	void developerMains(@TempDir Path dir) throws Exception {
		Path data = dir.resolve("c:/TestData");
		Files.createDirectories(data);
		Files.writeString(data.resolve("getNextTask.txt"), "<GetNextTask UserId=\"TSU1\" OrganizationCode=\"TSN1\" TaskType=\"TSPICK\" AutoAccept=\"Y\"/>");
		Files.writeString(data.resolve("accepttask.txt"), "<AcceptTasks UserId=\"TSU1\"><Task TaskKey=\"TS3\" canProceed=\"Y\"/></AcceptTasks>");
		// The mains run in other processes, so they get a database of their own built from the
		// same DATA. Their commits do not reach the in-process rows the other tests assert on.
		Map<String, String> db = Map.of("yfs.db.url", TestDB.folderDatabase(dir.toFile(), DATA));
		// With no shipment filter the scheduler main accepts the lowest-id open TSPICK task, TS1.
		// The lock-task main then accepts TS3.
		MainRun r = MainRun.run(dir.toFile(), db, YCPTaskScheduler.class);
		assertEquals("committed\n", r.output);
		r = MainRun.run(dir.toFile(), db, YCPLockTask.class);
		assertEquals("committed\n", r.output);
		// Both commits must be visible on the mains' database, read back through the same URL.
		assertEquals(List.of("TS1 1200 TSU1", "TS3 1200 TSU1"), TestDB.onDatabase(db.get("yfs.db.url"), () -> TestDB.column(
				"SELECT TASK_KEY || ' ' || TASK_STATUS || ' ' || ASSIGNED_TO_USER_ID FROM YFS_TASK WHERE TASK_KEY IN ('TS1', 'TS3') ORDER BY 1")));
	}
}
