/*
 * Runs each purge agent through YCPRunAgent against rows aged 40 days and rows within the 30 days
 * kept, then checks what remains. start resets the database once and inserts one criteria row per
 * agent. The tests then add rows with their own key prefixes and query only those prefixes, so
 * they share one database without relying on each other's data. criteria builds the common
 * criteria insert, which start varies by plain string replacement.
 */
package com.pelmevel.ycp.agent.server.purge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.agent.server.YCPRunAgent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

/**
 * The purge agents, each run through YCPRunAgent with criteria keeping 30 days.
 */
class YCPPurgeAgentsTest {

	/**
	 * A JDBC escape evaluated by the database at insert time: 40 days before now, ten days past
	 * the retention.
	 */
	private static final String AGED = "{fn TIMESTAMPADD(SQL_TSI_DAY, -40, CURRENT_TIMESTAMP)}";

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		// PRGHISTBYMINUTE gets NumRecordsToBuffer 1 instead of 100. PRGTASK and PRGTASKHIST get
		// ORGANIZATION_CODE PRGN2 and PRGN3, matching the task rows those tests create. The column
		// is inserted before AGENT_CRITERIA_KEY and its value at the start of VALUES.
		TestDB.sql(criteria("PRGAC1", "PERSONINFOPRG"), criteria("PRGAC2", "PERSONINFOHISTPRG"),
				criteria("PRGAC6", "PRGHISTBYMINUTE").replace("NumRecordsToBuffer=\"100\"", "NumRecordsToBuffer=\"1\""), criteria("PRGAC3", "PRGPRODUCTIVITY"),
				criteria("PRGAC4", "PRGTASK").replace("(AGENT_CRITERIA_KEY,", "(ORGANIZATION_CODE, AGENT_CRITERIA_KEY,").replace("VALUES (", "VALUES ('PRGN2', "),
				criteria("PRGAC5", "PRGTASKHIST").replace("(AGENT_CRITERIA_KEY,", "(ORGANIZATION_CODE, AGENT_CRITERIA_KEY,").replace("VALUES (", "VALUES ('PRGN3', "));
	}

	/**
	 * Every criteria row built here keeps 30 days and buffers 100 records, and has no organization
	 * code.
	 */
	private static String criteria(String key, String id) {
		return "INSERT INTO YFS_AGENT_CRITERIA (AGENT_CRITERIA_KEY, CRITERIA_ID, CRITERIA_PARAMETERS) VALUES ('" + key + "', '" + id
				+ "', '<Criteria RetentionDays=\"30\" NumRecordsToBuffer=\"100\"/>')";
	}

	/**
	 * Passes the criteria id and the agent's class name as the command-line arguments YCPRunAgent
	 * reads.
	 */
	private static void run(String criteriaId, Class<?> agent) throws Exception {
		YCPRunAgent.run(new String[] { "-criteriaId", criteriaId, "-className", agent.getName() });
	}

	@Test
	void personInfoPurgeKeepsReferencedRows() throws Exception {
		// PRGP1 and PRGP3 are old and unreferenced. PRGP2 is as old but referenced by a customer
		// contact.
		TestDB.sql("INSERT INTO YFS_PERSON_INFO (PERSON_INFO_KEY, FIRST_NAME, MODIFYTS) VALUES ('PRGP1', 'A', " + AGED + ")",
				"INSERT INTO YFS_PERSON_INFO (PERSON_INFO_KEY, FIRST_NAME, MODIFYTS) VALUES ('PRGP2', 'B', " + AGED + ")",
				"INSERT INTO YFS_PERSON_INFO (PERSON_INFO_KEY, FIRST_NAME, MODIFYTS) VALUES ('PRGP3', 'C', {fn TIMESTAMPADD(SQL_TSI_DAY, -41, CURRENT_TIMESTAMP)})",
				"INSERT INTO YFS_CUSTOMER_CONTACT (CUSTOMER_CONTACT_KEY, CUSTOMER_KEY, PERSON_INFO_KEY) VALUES ('PRGCC1', 'PRGC1', 'PRGP2')",
				"INSERT INTO YFS_PERSON_INFO (PERSON_INFO_KEY, MODIFYTS) VALUES ('PRGP4', " + onCutoffDay("00:00:01") + ")",
				"INSERT INTO YFS_PERSON_INFO (PERSON_INFO_KEY, MODIFYTS) VALUES ('PRGP5', " + onCutoffDay("23:59:58") + ")");

		run("PERSONINFOPRG", YCPPersonInfoPurgeAgent.class);

		// PRGP4 at 00:00:01 on the cutoff day goes, while PRGP5 at 23:59:58 stays, so the cutoff
		// lies between those two times of that day.
		assertEquals(List.of("PRGP2", "PRGP5"), TestDB.column("SELECT PERSON_INFO_KEY FROM YFS_PERSON_INFO WHERE PERSON_INFO_KEY LIKE 'PRGP%' ORDER BY 1"));
	}

	@Test
	void personInfoHistoryPurgeDeletesOldRows() throws Exception {
		// PRGH1 and PRGH2 are 40 days old and PRGH3 is current. PRGH4 and PRGH5 test the same
		// cutoff boundary as in the person info test.
		TestDB.sql("INSERT INTO YFS_PERSON_INFO_H (PERSON_INFO_KEY, FIRST_NAME, MODIFYTS) VALUES ('PRGH1', 'A', " + AGED + ")",
				"INSERT INTO YFS_PERSON_INFO_H (PERSON_INFO_KEY, FIRST_NAME, MODIFYTS) VALUES ('PRGH2', 'B', " + AGED + ")",
				"INSERT INTO YFS_PERSON_INFO_H (PERSON_INFO_KEY, FIRST_NAME, MODIFYTS) VALUES ('PRGH3', 'C', CURRENT_TIMESTAMP)",
				"INSERT INTO YFS_PERSON_INFO_H (PERSON_INFO_KEY, MODIFYTS) VALUES ('PRGH4', " + onCutoffDay("00:00:01") + ")",
				"INSERT INTO YFS_PERSON_INFO_H (PERSON_INFO_KEY, MODIFYTS) VALUES ('PRGH5', " + onCutoffDay("23:59:58") + ")");

		run("PERSONINFOHISTPRG", YCPPersonInfoArchivePurgeAgent.class);

		assertEquals(List.of("PRGH3", "PRGH5"), TestDB.column("SELECT PERSON_INFO_KEY FROM YFS_PERSON_INFO_H WHERE PERSON_INFO_KEY LIKE 'PRGH%' ORDER BY 1"));
	}

	@Test
	void personInfoHistoryPurgeSplitsFullDaysByHourAndMinute() throws Exception {
		// The date 40 days ago. The three rows fall in two different hours of that day, and this
		// criteria buffers one record at a time.
		String day = "CAST({fn TIMESTAMPADD(SQL_TSI_DAY, -40, CURRENT_TIMESTAMP)} AS DATE)";
		TestDB.sql("INSERT INTO YFS_PERSON_INFO_H (PERSON_INFO_KEY, MODIFYTS) VALUES ('PRGM1', TIMESTAMP(" + day + ", TIME('03:10:00')))",
				"INSERT INTO YFS_PERSON_INFO_H (PERSON_INFO_KEY, MODIFYTS) VALUES ('PRGM2', TIMESTAMP(" + day + ", TIME('03:40:00')))",
				"INSERT INTO YFS_PERSON_INFO_H (PERSON_INFO_KEY, MODIFYTS) VALUES ('PRGM3', TIMESTAMP(" + day + ", TIME('05:20:00')))");

		run("PRGHISTBYMINUTE", YCPPersonInfoArchivePurgeAgent.class);

		// All three rows of that day must be deleted.
		assertEquals(List.of(), TestDB.column("SELECT PERSON_INFO_KEY FROM YFS_PERSON_INFO_H WHERE PERSON_INFO_KEY LIKE 'PRGM%'"));
	}

	@Test
	void productivityPurgeFansOutToEnterpriseRows() throws Exception {
		// PRGN1 is linked to enterprise PRGE1 through YFS_ORG_ENTERPRISE. The two aged
		// productivity rows go and the current one stays.
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE) VALUES ('PRGN1', 'PRGN1')",
				"INSERT INTO YFS_ORG_ENTERPRISE (ORG_ENTERPRISE_KEY, ORGANIZATION_KEY, ENTERPRISE_ORGANIZATION_KEY) VALUES ('PRGOE1', 'PRGN1', 'PRGE1')",
				"INSERT INTO YFS_PRODUCTIVITY (PRODUCTIVITY_KEY, ORGANIZATION_CODE, ENTERPRISE_KEY, MODIFYTS) VALUES ('PRGPR1', 'PRGN1', 'PRGE1', " + AGED + ")",
				"INSERT INTO YFS_PRODUCTIVITY (PRODUCTIVITY_KEY, ORGANIZATION_CODE, ENTERPRISE_KEY, MODIFYTS) VALUES ('PRGPR2', 'PRGN1', 'PRGE1', " + AGED + ")",
				"INSERT INTO YFS_PRODUCTIVITY (PRODUCTIVITY_KEY, ORGANIZATION_CODE, ENTERPRISE_KEY, MODIFYTS) VALUES ('PRGPR3', 'PRGN1', 'PRGE1', CURRENT_TIMESTAMP)");

		run("PRGPRODUCTIVITY", YCPPurgeProductivityAgent.class);

		assertEquals(List.of("PRGPR3"), TestDB.column("SELECT PRODUCTIVITY_KEY FROM YFS_PRODUCTIVITY WHERE PRODUCTIVITY_KEY LIKE 'PRGPR%'"));
	}

	@Test
	void taskPurgeDeletesFinishedTasksAuditsAndBatch() throws Exception {
		// Tasks PRGT1 and PRGT2 in status 2000 go along with their audits and their batch PRGB1.
		// PRGT3 in status 1100 stays even though it also names PRGB1.
		TestDB.sql("INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, ACTIVITY_GROUP_ID, MAX_USERS_ALLOWED) VALUES ('PRGTT1', 'PRGN2', 'PRGPICK', 'OUTBOUND_PICKING', 1)",
				"INSERT INTO YFS_BATCH (BATCH_KEY, BATCH_NO, ORGANIZATION_CODE, TASK_TYPE, STATUS) VALUES ('PRGB1', 'PRGB1', 'PRGN2', 'PRGPICK', '2000')",
				task("YFS_TASK", "PRGT1", "PRGN2", "2000"), task("YFS_TASK", "PRGT2", "PRGN2", "2000"), task("YFS_TASK", "PRGT3", "PRGN2", "1100"),
				audit("YFS_TASK_STATUS_AUDIT", "PRGA1", "PRGT1"), audit("YFS_TASK_STATUS_AUDIT", "PRGA2", "PRGT2"));

		run("PRGTASK", YCPTaskPurgeAgent.class);

		assertEquals(List.of("PRGT3"), TestDB.column("SELECT TASK_KEY FROM YFS_TASK WHERE TASK_KEY LIKE 'PRGT%'"));
		assertEquals(List.of(), TestDB.column("SELECT TASK_STATUS_AUDIT_KEY FROM YFS_TASK_STATUS_AUDIT WHERE TASK_STATUS_AUDIT_KEY LIKE 'PRGA%'"));
		assertEquals(List.of(), TestDB.column("SELECT BATCH_KEY FROM YFS_BATCH WHERE BATCH_KEY = 'PRGB1'"));
	}

	/** A criteria group without an organization purges the tasks of each of its nodes. */
	@Test
	void taskPurgeGoesThroughEveryNodeOfTheCriteriaGroup() throws Exception {
		// PRGTASKGROUP has no organization code, only the group PRGGRP. The two ship nodes in that
		// group each get a task type and an aged task in status 2000.
		TestDB.sql("INSERT INTO YFS_AGENT_CRITERIA (AGENT_CRITERIA_KEY, CRITERIA_ID, AGENT_CRITERIA_GROUP, CRITERIA_PARAMETERS) VALUES ('PRGAC7', 'PRGTASKGROUP', 'PRGGRP', "
				+ "'<Criteria RetentionDays=\"30\" NumRecordsToBuffer=\"100\"/>')",
				"INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, AGENT_CRITERIA_GROUP) VALUES ('PRGN4', 'PRGN4', 'PRGGRP')",
				"INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, AGENT_CRITERIA_GROUP) VALUES ('PRGN5', 'PRGN5', 'PRGGRP')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, ACTIVITY_GROUP_ID, MAX_USERS_ALLOWED) VALUES ('PRGTT4', 'PRGN4', 'PRGPICK', 'OUTBOUND_PICKING', 1)",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, ACTIVITY_GROUP_ID, MAX_USERS_ALLOWED) VALUES ('PRGTT5', 'PRGN5', 'PRGPICK', 'OUTBOUND_PICKING', 1)",
				task("YFS_TASK", "PRGG4", "PRGN4", "2000"), task("YFS_TASK", "PRGG5", "PRGN5", "2000"));

		run("PRGTASKGROUP", YCPTaskPurgeAgent.class);

		assertEquals(List.of(), TestDB.column("SELECT TASK_KEY FROM YFS_TASK WHERE TASK_KEY IN ('PRGG4', 'PRGG5')"));
	}

	@Test
	void taskHistoryPurgeDeletesOldTaskAndAudits() throws Exception {
		// One aged history task with two history audits. Both the task and its audits must go.
		TestDB.sql(task("YFS_TASK_H", "PRGTH1", "PRGN3", "2000"), audit("YFS_TASK_STATUS_AUDIT_H", "PRGAH1", "PRGTH1"),
				audit("YFS_TASK_STATUS_AUDIT_H", "PRGAH2", "PRGTH1"));

		run("PRGTASKHIST", YCPTaskHistoryPurgeAgent.class);

		assertEquals(List.of(), TestDB.column("SELECT TASK_KEY FROM YFS_TASK_H WHERE TASK_KEY = 'PRGTH1'"));
		assertEquals(List.of(), TestDB.column("SELECT TASK_STATUS_AUDIT_KEY FROM YFS_TASK_STATUS_AUDIT_H WHERE TASK_KEY = 'PRGTH1'"));
	}

	/** A time of the day the 30 days kept end on. */
	private static String onCutoffDay(String time) {
		// Casting to DATE drops the time of day, so the given time lands on the calendar day 30
		// days back whatever time the test runs.
		return "TIMESTAMP(CAST({fn TIMESTAMPADD(SQL_TSI_DAY, -30, CURRENT_TIMESTAMP)} AS DATE), TIME('" + time + "'))";
	}

	/**
	 * Each task row is a non-summary PRGPICK task in batch PRGB1, modified AGED, with its key
	 * reused as TASK_ID.
	 */
	private static String task(String table, String key, String org, String status) {
		return "INSERT INTO " + table + " (TASK_KEY, TASK_ID, ORGANIZATION_CODE, TASK_TYPE, TASK_STATUS, IS_SUMMARY_TASK, BATCH_KEY, MODIFYTS) VALUES ('" + key
				+ "', '" + key + "', '" + org + "', 'PRGPICK', '" + status + "', 'N', 'PRGB1', " + AGED + ")";
	}

	/**
	 * Each audit row records a move to status 2000 and sets no timestamp.
	 */
	private static String audit(String table, String key, String taskKey) {
		return "INSERT INTO " + table + " (TASK_STATUS_AUDIT_KEY, TASK_KEY, NEW_STATUS) VALUES ('" + key + "', '" + taskKey + "', '2000')";
	}
}
