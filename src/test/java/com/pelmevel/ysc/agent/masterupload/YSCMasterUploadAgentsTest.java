/*
 * Tests four master-upload agents over YFS_UPLOAD_JOB and YFS_UPLOAD_JOB_RECORD. Each is started
 * through YCPRunAgent with the shared GMUAGENT criteria. A test inserts jobs and records with keys
 * of its own, runs one agent, and reads the outcome back as |-joined strings. The scheduler splits
 * an attached file into records, and the runner handles each record by its job type. The
 * summarizer counts record outcomes into the job. The purge removes old finished jobs with their
 * records and reports each job to a before-purge user exit.
 */
package com.pelmevel.ysc.agent.masterupload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.agent.server.YCPRunAgent;
import com.pelmevel.ycp.japi.ue.YCPBeforePurgeUE;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The master-upload scheduler, runner, summarization and purge agents, each run
 * through YCPRunAgent with a criteria row.
 */
class YSCMasterUploadAgentsTest {

	/**
	 * A JDBC escape for a timestamp 40 days back, which is past the criteria's 30 RetentionDays,
	 * so the purge treats jobs stamped with it as old.
	 */
	private static final String AGED = "{fn TIMESTAMPADD(SQL_TSI_DAY, -40, CURRENT_TIMESTAMP)}";

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		// One criteria row serves all four agents. A buffer of 2 makes paging show up with only a
		// few rows.
		TestDB.sql("INSERT INTO YFS_AGENT_CRITERIA (AGENT_CRITERIA_KEY, CRITERIA_ID, CRITERIA_PARAMETERS) VALUES ('GMUAC1', 'GMUAGENT', '<Criteria NumRecordsToBuffer=\"2\" RetentionDays=\"30\"/>')");
	}

	private static void run(Class<?> agent) throws Exception {
		YCPRunAgent.run(new String[] { "-criteriaId", "GMUAGENT", "-className", agent.getName() });
	}

	/**
	 * A null file becomes SQL NULL rather than a quoted string. Every job belongs to GMUORG.
	 */
	private static String job(String key, int status, String type, String file, int total) {
		return "INSERT INTO YFS_UPLOAD_JOB (JOB_KEY, JOB_STATUS, JOB_TYPE, ORGANIZATION_CODE, FILE_ATTACHMENT_KEY, TOTAL_COUNT) VALUES ('" + key + "', " + status
				+ ", '" + type + "', 'GMUORG', " + (file == null ? "NULL" : "'" + file + "'") + ", " + total + ")";
	}

	private static String record(String key, String job, int status, String data) {
		return "INSERT INTO YFS_UPLOAD_JOB_RECORD (JOB_RECORD_KEY, JOB_KEY, RECORD_STATUS, RECORD_DATA) VALUES ('" + key + "', '" + job + "', " + status + ", '" + data + "')";
	}

	/**
	 * Joins a one-column result with |, so three rows read as G1,One|G2,Two|G3,Three.
	 */
	private static String row(String sql) throws Exception {
		return String.join("|", TestDB.column(sql));
	}

	@Test
	void schedulerSplitsTheFileIntoRecords() throws Exception {
		// The file content has an empty line between G2 and G3. The expected records show it
		// yields no record, which leaves three.
		TestDB.sql("INSERT INTO PLT_FILE_ATTACHMENT (FILE_ATTACHMENT_KEY, FILE_NAME, FILE_SIZE, FILE_CONTENT) VALUES ('GMUF1', 'items.csv', 0, 'G1,One\nG2,Two\n\nG3,Three\n')",
				job("GMUJ01", 1000, "ITEM", "GMUF1", 0), job("GMUJ02", 1000, "ITEM", null, 0));

		run(YSCMasterUploadSchedulerAgent.class);

		assertEquals("G1,One|G2,Two|G3,Three", row("SELECT RECORD_DATA FROM YFS_UPLOAD_JOB_RECORD WHERE JOB_KEY = 'GMUJ01' AND RECORD_STATUS = 1100 ORDER BY RECORD_DATA"));
		// Casting to INT and trimming CHAR turns the numeric columns into plain digits, so status
		// and count compare as text, here 1001/3.
		assertEquals("1001/3", row("SELECT TRIM(CHAR(CAST(JOB_STATUS AS INT))) || '/' || TRIM(CHAR(CAST(TOTAL_COUNT AS INT))) FROM YFS_UPLOAD_JOB WHERE JOB_KEY = 'GMUJ01'"));
		// A job without a file is set in error at once.
		assertEquals("1003/YSC91B_017", row("SELECT TRIM(CHAR(CAST(JOB_STATUS AS INT))) || '/' || ERROR_REASON FROM YFS_UPLOAD_JOB WHERE JOB_KEY = 'GMUJ02'"));
	}

	@Test
	void runnerRunsEachRecordThroughTheServiceOfItsJobType() throws Exception {
		// A system property maps job type GMUNOSCHEMA to the transformCSVRecord service.
		// GMUNOSERVICE has no mapping, and the two get different errors.
		System.setProperty("yfs.masterupload.service.GMUNOSCHEMA", "transformCSVRecord");
		try {
			TestDB.sql(job("GMUJ11", 1001, "ITEM", null, 1), record("GMUR11", "GMUJ11", 1100, "I1,Item One"),
					job("GMUJ12", 1001, "GMUNOSCHEMA", null, 1), record("GMUR12", "GMUJ12", 1100, "I2,Item Two"),
					job("GMUJ13", 1001, "GMUNOSERVICE", null, 1), record("GMUR13", "GMUJ13", 1100, "I3,Item Three"));

			run(YSCMasterUploadRunnerAgent.class);
		} finally {
			System.clearProperty("yfs.masterupload.service.GMUNOSCHEMA");
		}

		// ITEM succeeds with no error, the mapped type fails with YSC91B_011, and the unmapped
		// type fails with YSC91B_018.
		assertEquals("GMUR11 1101 null|GMUR12 1102 YSC91B_011|GMUR13 1102 YSC91B_018",
				row("SELECT JOB_RECORD_KEY || ' ' || TRIM(CHAR(CAST(RECORD_STATUS AS INT))) || ' ' || COALESCE(ERROR, 'null') FROM YFS_UPLOAD_JOB_RECORD WHERE JOB_KEY IN ('GMUJ11', 'GMUJ12', 'GMUJ13') ORDER BY JOB_RECORD_KEY"));
	}

	@Test
	void summarizerCountsRecordsAndCancels() throws Exception {
		// GMUJ21 has every record finished, GMUJ22 still has one at 1100, and GMUJ23, at status
		// 1005, has a mix. Together they cover the complete, in-progress and cancel cases.
		TestDB.sql(job("GMUJ21", 1001, "ITEM", null, 3), record("GMUR21", "GMUJ21", 1101, "a"), record("GMUR22", "GMUJ21", 1101, "b"), record("GMUR23", "GMUJ21", 1102, "c"),
				job("GMUJ22", 1001, "ITEM", null, 3), record("GMUR24", "GMUJ22", 1101, "a"), record("GMUR25", "GMUJ22", 1100, "b"),
				job("GMUJ23", 1005, "ITEM", null, 3), record("GMUR26", "GMUJ23", 1101, "a"), record("GMUR27", "GMUJ23", 1100, "b"), record("GMUR28", "GMUJ23", 1102, "c"));

		run(YSCMasterUploadSummarizationAgent.class);

		String counts = "SELECT TRIM(CHAR(CAST(JOB_STATUS AS INT))) || ' ' || TRIM(CHAR(CAST(SUCCESS_COUNT AS INT))) || '/' || TRIM(CHAR(CAST(ERROR_COUNT AS INT))) || ' ' || COALESCE(ERROR_REASON, '-') FROM YFS_UPLOAD_JOB WHERE JOB_KEY = ";
		// Two records at 1101 and one at 1102 give counts 2/1, and the job moves to 1002.
		assertEquals("1002 2/1 -", row(counts + "'GMUJ21'"));
		// A record still pending keeps the job in progress.
		assertEquals("1001 1/0 -", row(counts + "'GMUJ22'"));
		// Cancelling: the open records are cancelled, the successful one kept.
		assertEquals("1004 1/2 YSC91B_016", row(counts + "'GMUJ23'"));
		// In key order, GMUR26 keeps 1101, while GMUR27 and GMUR28 become 1103 with YSC91B_016.
		// The error count of 2 above counts these two.
		assertEquals("1101 null|1103 YSC91B_016|1103 YSC91B_016",
				row("SELECT TRIM(CHAR(CAST(RECORD_STATUS AS INT))) || ' ' || COALESCE(ERROR, 'null') FROM YFS_UPLOAD_JOB_RECORD WHERE JOB_KEY = 'GMUJ23' ORDER BY JOB_RECORD_KEY"));
	}

	/** Records the purge user-exit calls. */
	public static class PurgeUE implements YCPBeforePurgeUE {
		/**
		 * Static so that the calls made by the purge agent can be read afterwards. It is never
		 * cleared, so only one test may use it.
		 */
		static final List<String> calls = new ArrayList<String>();

		public void beforePurge(YFSEnvironment env, String tableCode, String key) {
			calls.add(tableCode + " " + key);
		}
	}

	@Test
	void purgeDeletesOldFinishedJobsWithTheirRecords() throws Exception {
		// In this data only aged jobs at 1002, 1003 or 1004 go. GMUJ32 stays at 1001 although it
		// is aged, and GMUJ33 stays because it is recent.
		TestDB.sql(job("GMUJ31", 1002, "ITEM", null, 2), record("GMUR31", "GMUJ31", 1101, "a"), record("GMUR32", "GMUJ31", 1102, "b"),
				job("GMUJ32", 1001, "ITEM", null, 1), record("GMUR33", "GMUJ32", 1100, "a"),
				job("GMUJ33", 1004, "ITEM", null, 0),
				// Stored out of key order, more than one page (2) of them: paging by key must not skip any.
				job("GMUJ39", 1003, "ITEM", null, 0), job("GMUJ38", 1004, "ITEM", null, 0), job("GMUJ37", 1002, "ITEM", null, 0),
				"UPDATE YFS_UPLOAD_JOB SET MODIFYTS = " + AGED + " WHERE JOB_KEY IN ('GMUJ31', 'GMUJ32', 'GMUJ37', 'GMUJ38', 'GMUJ39')");
		System.setProperty("ycp.ue.beforePurge.class", PurgeUE.class.getName());
		try {
			run(YSCMasterUploadPurgeAgent.class);
		} finally {
			System.clearProperty("ycp.ue.beforePurge.class");
		}

		assertEquals("GMUJ32|GMUJ33", row("SELECT JOB_KEY FROM YFS_UPLOAD_JOB WHERE JOB_KEY LIKE 'GMUJ3%' ORDER BY JOB_KEY"));
		assertEquals("GMUR33", row("SELECT JOB_RECORD_KEY FROM YFS_UPLOAD_JOB_RECORD WHERE JOB_RECORD_KEY LIKE 'GMUR3%'"));
		// The user exit runs once per purged job, in key order, and never for the records.
		assertEquals(List.of("YFS_UPLOAD_JOB GMUJ31", "YFS_UPLOAD_JOB GMUJ37", "YFS_UPLOAD_JOB GMUJ38", "YFS_UPLOAD_JOB GMUJ39"), PurgeUE.calls);
	}
}
