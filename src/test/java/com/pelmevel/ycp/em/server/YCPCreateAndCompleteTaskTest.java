/*
 * Tests YCPCreateAndCompleteTask on three paths. The first is the createTask API with CompleteTask
 * set to Y: it writes a completed task into the batch named by BatchNo or BatchKey, and writes
 * none when no batch is named. The second logs a productivity record and creates its completed
 * task. The third makes a task for a receipt line, but only when the receiving node integrates in
 * real time. Seed rows go in once. Each test works in a context for user BATU1 that is rolled back
 * afterwards, so the task counts in one test do not see another's tasks.
 */
package com.pelmevel.ycp.em.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_Receipt_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_Receipt_LineDBHome;
import com.pelmevel.shared.dbi.YFS_Receipt_Header;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.util.List;

class YCPCreateAndCompleteTaskTest {

	/**
	 * Every test's API calls and checks share this context; the SQL checks pass it so they see
	 * uncommitted rows.
	 */
	YCPContext ctx;

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		// Receipt BATRH1 is at node BATRN1, which has real-time integration Y, and BATRH2 is at
		// BATRN2 with N. Transaction BATRECEIVE.0001 leads through activity BATA1 to code
		// BATRCVACT, which task type BATRCV at node BATRN1 carries.
		TestDB.sql("INSERT INTO YFS_USER (USER_KEY, LOGINID) VALUES ('BATU1', 'BATU1')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, ACTIVITY_CODE, PRODUCTIVITY_TYPE) VALUES ('BATTT2', 'BATN1', 'BATPICK', 'BATACT', 'BATPT1')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, ACTIVITY_CODE, PRODUCTIVITY_TYPE) VALUES ('BATTT3', 'BATRN1', 'BATRCV', 'BATRCVACT', 'BATPT1')",
				"INSERT INTO YFS_BATCH (BATCH_KEY, BATCH_NO, ORGANIZATION_CODE, STATUS, CREATETS) VALUES ('BATB1', 'BATB1', 'BATN1', '1100', TIMESTAMP('2024-01-02 10:00:00'))",
				"INSERT INTO YFS_ACTIVITY (ACTIVITY_KEY, ACTIVITY_CODE) VALUES ('BATA1', 'BATRCVACT')",
				"INSERT INTO YFS_TRANSACTION (TRANSACTION_KEY, TRANID, ACTIVITY_KEY) VALUES ('BATTR1', 'BATRECEIVE.0001', 'BATA1')",
				"INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, DCM_INTEGRATION_REAL_TIME) VALUES ('BATRN1', 'BATRN1', 'Y')",
				"INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, DCM_INTEGRATION_REAL_TIME) VALUES ('BATRN2', 'BATRN2', 'N')",
				"INSERT INTO YFS_RECEIPT_HEADER (RECEIPT_HEADER_KEY, RECEIPT_NO, ENTERPRISE_CODE, RECEIVINGNODE_KEY) VALUES ('BATRH1', 'BATR1', 'BATE1', 'BATRN1')",
				"INSERT INTO YFS_RECEIPT_HEADER (RECEIPT_HEADER_KEY, RECEIPT_NO, ENTERPRISE_CODE, RECEIVINGNODE_KEY) VALUES ('BATRH2', 'BATR2', 'BATE1', 'BATRN2')",
				"INSERT INTO YFS_RECEIPT_LINE (RECEIPT_LINE_KEY, RECEIPT_HEADER_KEY, ITEM_ID, QUANTITY) VALUES ('BATRL1', 'BATRH1', 'BATITEM', 4)",
				"INSERT INTO YFS_RECEIPT_LINE (RECEIPT_LINE_KEY, RECEIPT_HEADER_KEY, ITEM_ID, QUANTITY) VALUES ('BATRL2', 'BATRH2', 'BATITEM', 4)");
	}

	@BeforeEach
	void open() {
		// The context's user is what ends up as the task's ASSIGNED_TO_USER_ID.
		ctx = new YCPContext("BATU1", "test");
	}

	@AfterEach
	void close() throws Exception {
		ctx.rollback();
		ctx.close();
	}

	/** The createTask API by name; the key of the task it wrote, or null when it wrote none. */
	String createTask(String xml) throws Exception {
		Document out = YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "createTask", YFCDocument.getDocumentFor(xml).getDocument());
		return YFCDocument.getDocumentFor(out).getDocumentElement().getAttribute("TaskKey");
	}

	@Test
	void createTaskWithCompleteTaskJoinsTheBatch() throws Exception {
		// Activity BATACT under BATN1 resolves to task type BATPICK. BatchNo BATB1 becomes batch
		// key BATB1, the user comes from the context, and the start time is the batch's CREATETS.
		String key = createTask("<Task OrganizationCode=\"BATN1\" ActivityCode=\"BATACT\" CompleteTask=\"Y\" BatchNo=\"BATB1\"/>");
		assertEquals(List.of("BATPICK|2000|BATB1|BATU1|2024-01-02 10:00:00.0"), TestDB.column(ctx,
				"SELECT TASK_TYPE || '|' || TASK_STATUS || '|' || BATCH_KEY || '|' || ASSIGNED_TO_USER_ID || '|' || CAST(START_TIME_STAMP AS VARCHAR(30)) FROM YFS_TASK WHERE TASK_KEY = '" + key + "'"));
		// Naming the batch by BatchKey instead of BatchNo links the task to the same batch.
		assertEquals(List.of("BATB1"), TestDB.column(ctx, "SELECT BATCH_KEY FROM YFS_TASK WHERE TASK_KEY = '"
				+ createTask("<Task OrganizationCode=\"BATN1\" ActivityCode=\"BATACT\" CompleteTask=\"Y\" BatchKey=\"BATB1\"/>") + "'"));
		// No batch named: no task.
		assertNull(createTask("<Task OrganizationCode=\"BATN1\" ActivityCode=\"BATACT\" CompleteTask=\"Y\"/>"));
		// An activity code with no task type fails with YCP0131.
		YFCException e = assertThrows(YFCException.class, () -> createTask("<Task OrganizationCode=\"BATN1\" ActivityCode=\"BATNOACT\" CompleteTask=\"Y\" BatchNo=\"BATB1\"/>"));
		assertEquals("YCP0131", e.getErrorCode());
		// A BatchNo that matches no batch fails with YCP0045.
		e = assertThrows(YFCException.class, () -> createTask("<Task OrganizationCode=\"BATN1\" ActivityCode=\"BATACT\" CompleteTask=\"Y\" BatchNo=\"BATNONE\"/>"));
		assertEquals("YCP0045", e.getErrorCode());
	}

	@Test
	void createProductivityRecordsACompletedTask() throws Exception {
		// As the createProductivity API does.
		YFCDocument in = YFCDocument.getDocumentFor("<Productivity OrganizationCode=\"BATN1\" ProductivityType=\"BATPT1\" TaskType=\"BATPICK\" UserId=\"BATU1\"/>");
		// The productivity row is created first, and its key is copied into the input so that the
		// completed task can be linked to it.
		YFCDocument out = YCPEntityApi.getInstance().invoke(ctx, "createProductivity", in);
		String key = out.getDocumentElement().getAttribute("ProductivityKey");
		in.getDocumentElement().setAttribute("ProductivityKey", key);
		new YCPCreateAndCompleteTask(ctx).createAndCompleteTaskForLogProductivity(in.getDocumentElement());
		assertEquals(List.of("BATN1"), TestDB.column(ctx, "SELECT ORGANIZATION_CODE FROM YFS_PRODUCTIVITY WHERE PRODUCTIVITY_KEY = '" + key + "'"));
		// The task found through PRODUCTIVITY_KEY is a BATPICK task already in 2000.
		assertEquals(List.of("BATPICK|2000"), TestDB.column(ctx, "SELECT TASK_TYPE || '|' || TASK_STATUS FROM YFS_TASK WHERE PRODUCTIVITY_KEY = '" + key + "'"));
		YFCException e = assertThrows(YFCException.class, () -> new YCPCreateAndCompleteTask(ctx).createAndCompleteTaskForLogProductivity(
				YFCDocument.getDocumentFor("<Productivity OrganizationCode=\"BATN1\" ProductivityType=\"BATPT1\" TaskType=\"BATNONE\"/>").getDocumentElement()));
		// An unknown task type fails with YCP0130, and the check stops before any task is written.
		assertEquals("YCP0130", e.getErrorCode());
	}

	@Test
	void receiptLineTaskOnlyAtRealTimeNodes() throws Exception {
		// The helper is called directly with entities loaded in the same context, not through an
		// API.
		YCPCreateAndCompleteTask helper = new YCPCreateAndCompleteTask(ctx);
		YFS_Receipt_Header receipt = YFS_Receipt_HeaderDBHome.getInstance().selectWithPK(ctx, "BATRH1");
		// The item and quantity come from the receipt line, and the receipt number and enterprise
		// come from the header. The task type is BATRCV, reached through the transaction's
		// activity.
		YFS_Task task = helper.createAndCompleteTask("BATRECEIVE.0001", receipt, YFS_Receipt_LineDBHome.getInstance().selectWithPK(ctx, "BATRL1"));
		// The nested casts turn the quantity 4 into the bare text 4 with no decimals or padding.
		assertEquals(List.of("BATRCV|2000|BATITEM|4|BATR1|BATE1"), TestDB.column(ctx,
				"SELECT TASK_TYPE || '|' || TASK_STATUS || '|' || ITEM_ID || '|' || TRIM(CAST(CAST(QUANTITY AS INTEGER) AS CHAR(4))) || '|' || RECEIPT_NO || '|' || ENTERPRISE_KEY FROM YFS_TASK WHERE TASK_KEY = '" + task.getTask_Key() + "'"));
		// DCM_INTEGRATION_REAL_TIME=N at the receiving node: no task.
		receipt = YFS_Receipt_HeaderDBHome.getInstance().selectWithPK(ctx, "BATRH2");
		// With real-time integration N at BATRN2, the helper returns null.
		assertNull(helper.createAndCompleteTask("BATRECEIVE.0001", receipt, YFS_Receipt_LineDBHome.getInstance().selectWithPK(ctx, "BATRL2")));
		// Only the BATRH1 task exists for BATITEM, which shows that the BATRH2 call wrote nothing.
		assertEquals(List.of("1"), TestDB.column(ctx, "SELECT TRIM(CAST(COUNT(*) AS CHAR(4))) FROM YFS_TASK WHERE ITEM_ID = 'BATITEM'"));
	}
}
