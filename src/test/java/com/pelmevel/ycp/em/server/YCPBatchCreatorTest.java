/*
 * Tests createBatchForReferences on one organization, BATN1, whose task type BATPICK requires a
 * batch. Shipment BATS1 has three open tasks (status 1100) and one done task (2000); BATS2 has one
 * open task. A call that names BATS1 must make a single batch in status 1100 that holds exactly
 * the three open BATS1 tasks. Inputs with no organization, no task type or an unknown task type
 * each fail with their own code.
 */
package com.pelmevel.ycp.em.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

/**
 * The seed rows are inserted once and never removed, so the table checks count on BATN1 having no
 * other batches.
 */
class YCPBatchCreatorTest {

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE) VALUES ('BATN1', 'BATN1')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, ACTIVITY_GROUP_ID, BATCH_REQUIRED) VALUES ('BATTT1', 'BATN1', 'BATPICK', 'BATGRP', 'Y')",
				"INSERT INTO YFS_TASK (TASK_KEY, TASK_ID, ORGANIZATION_CODE, TASK_TYPE, TASK_STATUS, SHIPMENT_KEY) VALUES ('BATT1', 'BATT1', 'BATN1', 'BATPICK', '1100', 'BATS1')",
				"INSERT INTO YFS_TASK (TASK_KEY, TASK_ID, ORGANIZATION_CODE, TASK_TYPE, TASK_STATUS, SHIPMENT_KEY) VALUES ('BATT2', 'BATT2', 'BATN1', 'BATPICK', '1100', 'BATS1')",
				"INSERT INTO YFS_TASK (TASK_KEY, TASK_ID, ORGANIZATION_CODE, TASK_TYPE, TASK_STATUS, SHIPMENT_KEY) VALUES ('BATT3', 'BATT3', 'BATN1', 'BATPICK', '1100', 'BATS1')",
				"INSERT INTO YFS_TASK (TASK_KEY, TASK_ID, ORGANIZATION_CODE, TASK_TYPE, TASK_STATUS, SHIPMENT_KEY) VALUES ('BATT4', 'BATT4', 'BATN1', 'BATPICK', '1100', 'BATS2')",
				"INSERT INTO YFS_TASK (TASK_KEY, TASK_ID, ORGANIZATION_CODE, TASK_TYPE, TASK_STATUS, SHIPMENT_KEY) VALUES ('BATT5', 'BATT5', 'BATN1', 'BATPICK', '2000', 'BATS1')");
	}

	/** The createBatchForReferences API, called by name. */
	static YFCDocument create(YCPContext ctx, String xml) throws Exception {
		// Turns the XML text into a DOM, runs the API by name through the local API, and wraps the
		// output.
		return YFCDocument.getDocumentFor(YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "createBatchForReferences", YFCDocument.getDocumentFor(xml).getDocument()));
	}

	@Test
	void openTasksOfTheShipmentMakeOneBatch() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFCDocument out = create(ctx, "<Batch OrganizationCode=\"BATN1\" TaskType=\"BATPICK\"><TaskReferences ShipmentKey=\"BATS1\"/></Batch>");
			// Committed so that TestDB.column, run without a context, sees the batch and the task
			// links.
			ctx.commit();
			YFCElement root = out.getDocumentElement();
			// The one shipment reference yields one batch.
			assertEquals("1", root.getAttribute("TotalNumberOfRecords"));
			YFCElement batch = root.getChildElement("Batch");
			assertEquals("BATPICK", batch.getAttribute("TaskType"));
			assertEquals("1100", batch.getAttribute("Status"));
			String key = batch.getAttribute("BatchKey");
			// Exactly one batch exists for BATN1, and it is the one returned.
			assertEquals(List.of(key), TestDB.column("SELECT BATCH_KEY FROM YFS_BATCH WHERE ORGANIZATION_CODE = 'BATN1'"));
			// The open tasks of shipment S1 are in the batch; the other shipment's and the done task are not.
			assertEquals(List.of("BATT1", "BATT2", "BATT3"), TestDB.column("SELECT TASK_KEY FROM YFS_TASK WHERE BATCH_KEY = '" + key + "' ORDER BY TASK_KEY"));
			// BATT4 belongs to BATS2 and BATT5 is already in 2000, so neither gets a batch key.
			assertEquals(List.of("BATT4", "BATT5"), TestDB.column("SELECT TASK_KEY FROM YFS_TASK WHERE ORGANIZATION_CODE = 'BATN1' AND BATCH_KEY IS NULL ORDER BY TASK_KEY"));

			// No OrganizationCode fails with YCP0154.
			YFCException e = assertThrows(YFCException.class, () -> create(ctx, "<Batch TaskType=\"BATPICK\"/>"));
			assertEquals("YCP0154", e.getErrorCode());
			// No TaskType fails with YCP0150.
			e = assertThrows(YFCException.class, () -> create(ctx, "<Batch OrganizationCode=\"BATN1\"/>"));
			assertEquals("YCP0150", e.getErrorCode());
			// A task type not defined for BATN1 fails with YCP0130.
			e = assertThrows(YFCException.class, () -> create(ctx, "<Batch OrganizationCode=\"BATN1\" TaskType=\"BATNONE\"/>"));
			assertEquals("YCP0130", e.getErrorCode());
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
