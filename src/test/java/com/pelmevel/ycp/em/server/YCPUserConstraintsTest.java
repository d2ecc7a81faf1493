/*
 * Exercises the user-constraint list and detail APIs against fixture rows loaded once for the
 * class, then runs the YCPUserConstraints main in a separate process. Each API invocation goes
 * through call, which opens a fresh context and then rolls it back and closes it, so no call's
 * writes reach the next. DATA serves twice: setUp inserts it into the shared test database, and
 * developerMain builds a folder database from it for the child process.
 */
package com.pelmevel.ycp.em.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.testutil.MainRun;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The getUserConstraintList and getUserConstraintDetails APIs through the dispatcher; the main. */
class YCPUserConstraintsTest {

	/** Two users of node org UCN1 (only UCU1 logged in, in group UCG1 over node UCN1, with a task constraint) and two tasks of UCU1. */
	static final String[] DATA = { "INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, NODE_ORG_CODE) VALUES ('UCNODE1', 'UCNODE1', 'UCN1')",
			"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY, DATA_SECURITY_GROUP_ID) VALUES ('UCUK1', 'UCU1', 'UCN1', 'UCG1')",
			"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('UCUK2', 'UCU2', 'UCN1')",
			"INSERT INTO YFS_USER_TRAN_CONSTRAINTS (USER_TRAN_CONSTRAINTS_KEY, ASSIGNED_TO_USER_ID, ORGANIZATION_CODE, TASK_TYPE) VALUES ('UCC1', 'UCU1', 'UCN1', 'PICK')",
			"INSERT INTO YFS_USER_ACTIVITY (USER_ACTIVITY_KEY, USER_ID, ORGANIZATION_CODE) VALUES ('UCA1', 'UCU1', 'UCN1')",
			"INSERT INTO YFS_DATA_SECURITY_GROUP (DATA_SECURITY_GROUP_KEY, DATA_SECURITY_GROUP_ID, ORGANIZATION_CODE) VALUES ('UCGK1', 'UCG1', 'UCN1')",
			"INSERT INTO YFS_DATA_SECURITY_NODES (DATA_SECURITY_NODES_KEY, DATA_SECURITY_GROUP_KEY, SHIPNODE_KEY) VALUES ('UCDN1', 'UCGK1', 'UCN1')",
			"INSERT INTO YFS_TASK (TASK_KEY, TASK_ID, ORGANIZATION_CODE, TASK_STATUS, ASSIGNED_TO_USER_ID, MODIFYTS) VALUES ('UCT1', 'UCT1', 'UCN1', '2000', 'UCU1', '2026-01-01 08:00:00')",
			"INSERT INTO YFS_TASK (TASK_KEY, TASK_ID, ORGANIZATION_CODE, TASK_STATUS, ASSIGNED_TO_USER_ID, MODIFYTS) VALUES ('UCT2', 'UCT2', 'UCN1', '1200', 'UCU1', '2026-01-01 09:00:00')" };

	/**
	 * Runs once for the class, so both tests read the same rows and the inserts are not repeated
	 * per test.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		TestDB.init();
		TestDB.sql(DATA);
	}

	/**
	 * The finally block rolls back and closes even when the API throws, so the missing-user case
	 * below also leaves nothing behind; the returned element is already built before the rollback
	 * runs.
	 */
	private static YFCElement call(String api, String input) throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			return TestDB.api(ctx, api, input);
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}

	@Test
	void detailsAndListAndMissingUser() throws Exception {
		YFCElement user = call("getUserConstraintDetails", "<User UserId=\"UCU1\"/>");
		assertEquals("UCU1", user.getAttribute("UserId"));
		assertEquals("UCG1", user.getAttribute("DataSecurityGroupId"));
		// The ShipnodeKey is 'UCN1', the value stored in the YFS_DATA_SECURITY_NODES row for group
		// UCG1, not the ship node id 'UCNODE1'.
		assertEquals("UCN1", user.getChildElement("DataSecurityNodesList").getChildElement("DataSecurityNodes").getAttribute("ShipnodeKey"));

		// Node resolves to org UCN1; only UCU1 has a user activity row.
		YFCElement list = call("getUserConstraintList", "<User Node=\"UCNODE1\" OnlyLoggedInUsers=\"Y\"/>");
		assertEquals("1", list.getAttribute("TotalNumberOfRecords"));
		YFCElement u = list.getChildElement("User");
		assertEquals("UCU1", u.getAttribute("UserId"));
		assertEquals("Y", u.getAttribute("HasSpecificConstraints"));
		// Both tasks belong to UCU1; UCT2's MODIFYTS (09:00) is later than UCT1's (08:00), so UCT2
		// is the one expected here.
		assertEquals("UCT2", u.getChildElement("MostRecentTask").getAttribute("TaskKey"));
		assertEquals("UCN1", u.getChildElement("DataSecurityNodesList").getChildElement("DataSecurityNodes").getAttribute("ShipnodeKey"));

		// UCU1 has a task constraint row, UCU2 none: each listed once.
		list = call("getUserConstraintList", "<User OrganizationKey=\"UCN1\"/>");
		// Without OnlyLoggedInUsers, both users of org UCN1 count, giving 2.
		assertEquals("2", list.getAttribute("TotalNumberOfRecords"));
		// Builds "id=flag " pairs in the order the API returns them, so the assertion below also
		// fixes that order: UCU2 first, then UCU1.
		String users = "";
		for (YFCElement e : list.getChildren("User")) {
			users += e.getAttribute("UserId") + "=" + e.getAttribute("HasSpecificConstraints") + " ";
		}
		assertEquals("UCU2=N UCU1=Y ", users);

		// An input with no UserId must fail with error code YCP0156 rather than return an empty
		// user.
		YFCException ex = assertThrows(YFCException.class, () -> call("getUserConstraintDetails", "<User/>"));
		assertEquals("YCP0156", ex.getErrorCode());
	}

	/** The developer main, in its own process on a database holding the data, reads C:/aquila/XMLs/getUserConstraintList.xml under the working directory. */
	@Test
	void developerMain(@TempDir Path dir) throws Exception {
		// The input file is placed under the temporary directory, which is handed to MainRun as
		// the child's working directory.
		Path in = dir.resolve("C:/aquila/XMLs/getUserConstraintList.xml");
		Files.createDirectories(in.getParent());
		Files.writeString(in, "<User UserId=\"UCU2\"/>");
		// The property map points yfs.db.url at a database built inside dir from DATA, so the
		// child process sees the same users as the in-process tests.
		MainRun r = MainRun.run(dir.toFile(), Map.of("yfs.db.url", TestDB.folderDatabase(dir.toFile(), DATA)), YCPUserConstraints.class);
		// The child's whole output is the failure message, so a non-zero exit shows what it
		// printed.
		assertEquals(0, r.exitCode, r.output);
		// Skips whatever the run prints before "out:"; if that marker is missing, indexOf gives -1
		// and substring throws StringIndexOutOfBoundsException.
		String out = r.output.substring(r.output.indexOf("out:"));
		// UCU2 has no tasks in DATA, so its MostRecentTask element is empty.
		assertTrue(out.startsWith("out:<UserList TotalNumberOfRecords=\"1\">") && out.contains("UserId=\"UCU2\"") && out.contains("<MostRecentTask/>"), r.output);
	}
}
