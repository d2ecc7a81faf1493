/*
 * Runs the reopen task agent through YCPRunAgent over seeded tasks of organization RON1. Checks
 * which tasks return to status 1100 with no user, which auto user constraints go, and what the
 * extension point receives. The reopen window comes from the system property yfs.reopentask.time.
 * It is set for the run and cleared in finally so later tests do not inherit it. A registered
 * extension records the organization code of each call it receives.
 */
package com.pelmevel.ycp.agent.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.shared.ycp.struct.YCPRemoveAutoUserConstraintStruct;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The reopen task agent run through YCPRunAgent. */
class YCPReOpenTaskAgentTest {

	@Test
	void reopensStaleAndOrphanedSuggestedTasks() throws Exception {
		TestDB.init();
		// A Derby JDBC escape that the database evaluates at insert time to two hours before now.
		// This is past the window set below.
		String twoHoursAgo = "{fn TIMESTAMPADD(SQL_TSI_HOUR, -2, CURRENT_TIMESTAMP)}";
		String task = "INSERT INTO YFS_TASK (TASK_KEY, TASK_ID, ORGANIZATION_CODE, TASK_TYPE, TASK_STATUS, ASSIGNED_TO_USER_ID, SHIPMENT_KEY, MODIFYTS) VALUES ";
		// ROPICK allows two users and uses ShipmentKey as its primary reference. ROVOICE carries a
		// voice workflow id. Only ROU3 has a user activity row.
		TestDB.sql("INSERT INTO YFS_AGENT_CRITERIA (AGENT_CRITERIA_KEY, CRITERIA_ID, ORGANIZATION_CODE, CRITERIA_PARAMETERS) VALUES ('ROAC1', 'ROREOPEN', 'RON1', '<Criteria NumRecordsToBuffer=\"2\"/>')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, MAX_USERS_ALLOWED, PRIMARY_TASK_REFERENCE) VALUES ('ROTT1', 'RON1', 'ROPICK', 2, 'ShipmentKey')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, VOICE_WORK_FLOW_ID) VALUES ('ROTT2', 'RON1', 'ROVOICE', 'VW1')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('ROUK3', 'ROU3', 'RON1')",
				"INSERT INTO YFS_USER_ACTIVITY (USER_ACTIVITY_KEY, USER_ID, ORGANIZATION_CODE) VALUES ('ROA3', 'ROU3', 'RON1')",
				// Suggested 2 h ago; a voice task as old; fresh ones of a logged-out and of a logged-in user.
				task + "('ROT1', 'ROT1', 'RON1', 'ROPICK', '1200', 'ROU1', NULL, " + twoHoursAgo + ")",
				task + "('ROT2', 'ROT2', 'RON1', 'ROVOICE', '1200', 'ROU1', NULL, " + twoHoursAgo + ")",
				task + "('ROT3', 'ROT3', 'RON1', 'ROPICK', '1200', 'ROU2', NULL, CURRENT_TIMESTAMP)",
				task + "('ROT4', 'ROT4', 'RON1', 'ROPICK', '1200', 'ROU3', NULL, CURRENT_TIMESTAMP)",
				// An old open task of shipment ROS1: the constraints of inactive users on it go.
				task + "('ROT5', 'ROT5', 'RON1', 'ROPICK', '1100', ' ', 'ROS1', " + twoHoursAgo + ")",
				"INSERT INTO YFS_AUTO_USER_CONSTRAINTS (AUTO_USER_CONSTRAINTS_KEY, ASSIGNED_TO_USER_ID, ORGANIZATION_CODE, TASK_TYPE, ACTIVE_FLAG, SHIPMENT_KEY) VALUES ('ROC2', 'ROU2', 'RON1', 'ROPICK', 'Y', 'ROS1')",
				"INSERT INTO YFS_AUTO_USER_CONSTRAINTS (AUTO_USER_CONSTRAINTS_KEY, ASSIGNED_TO_USER_ID, ORGANIZATION_CODE, TASK_TYPE, ACTIVE_FLAG, SHIPMENT_KEY) VALUES ('ROC3', 'ROU3', 'RON1', 'ROPICK', 'Y', 'ROS1')");
		List<String> epOrgs = new ArrayList<String>();
		YCPExtensionPointRegistry.getInstance().registerExtension("com.pelmevel.ycp.ep.removeAutoUserConstraintEP",
				(ctx, ep, o) -> epOrgs.add(((YCPRemoveAutoUserConstraintStruct) o).getExecRoot().getAttribute("OrganizationCode")));
		System.setProperty("yfs.reopentask.time", "1");
		try {
			YCPRunAgent.run(new String[] { "-criteriaId", "ROREOPEN", "-className", YCPReOpenTaskAgent.class.getName() });
		} finally {
			System.clearProperty("yfs.reopentask.time");
		}
		assertEquals(List.of("RON1"), epOrgs);
		// ROT1 (old) and ROT3 (whose user ROU2 has no activity row) go to 1100 with a blank user,
		// shown as "[ ]". The voice task ROT2, ROT4 of ROU3, and the already open ROT5 keep their
		// values.
		assertEquals(List.of("ROT1 1100 [ ]", "ROT2 1200 [ROU1]", "ROT3 1100 [ ]", "ROT4 1200 [ROU3]", "ROT5 1100 [ ]"),
				TestDB.column("SELECT TASK_KEY || ' ' || TASK_STATUS || ' [' || ASSIGNED_TO_USER_ID || ']' FROM YFS_TASK WHERE TASK_KEY LIKE 'ROT%' ORDER BY TASK_KEY"));
		// Exactly one audit row for ROT1, recording its move from 1200 to 1100.
		assertEquals(List.of("1200>1100"), TestDB.column("SELECT OLD_STATUS || '>' || NEW_STATUS FROM YFS_TASK_STATUS_AUDIT WHERE TASK_KEY = 'ROT1'"));
		// ROC2 of ROU2, who has no activity row, is removed. ROC3 of ROU3 stays. The single
		// extension call carried RON1.
		assertEquals(List.of("ROC3"), TestDB.column("SELECT AUTO_USER_CONSTRAINTS_KEY FROM YFS_AUTO_USER_CONSTRAINTS WHERE SHIPMENT_KEY = 'ROS1'"));
	}
}
