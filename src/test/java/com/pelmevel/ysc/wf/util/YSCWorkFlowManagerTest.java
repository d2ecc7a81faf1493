/*
 * Seeds transactions, pickup rows and pipeline definitions for pipeline WFP1. It then checks the
 * set of transactions getPickableTransactions returns for status 1100, and that an empty status
 * fails. The context is closed in finally; nothing is rolled back.
 */
package com.pelmevel.ysc.wf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Pickable transactions of a pipeline status: pickups at that status plus the pipeline's transactions with no pickup row.
 */
class YSCWorkFlowManagerTest {

	@Test
	void pickableTransactions() throws Exception {
		TestDB.init();
		// Pickups are T1 and T2 at 1100, and T5 at 1200. Definitions on WFP1 are T3, T4 and T5,
		// while T1 and T2 have no definition row. So a pickup row alone makes a transaction
		// pickable at its status.
		TestDB.sql("INSERT INTO YFS_TRANSACTION (TRANSACTION_KEY, TRANID) VALUES ('WFT1', 'WF.T1')",
				"INSERT INTO YFS_TRANSACTION (TRANSACTION_KEY, TRANID) VALUES ('WFT2', 'WF.T2')",
				"INSERT INTO YFS_TRANSACTION (TRANSACTION_KEY, TRANID) VALUES ('WFT3', 'WF.T3')",
				"INSERT INTO YFS_TRANSACTION (TRANSACTION_KEY, TRANID, LISTENER_TYPE) VALUES ('WFT4', 'WF.T4', 'L')",
				"INSERT INTO YFS_TRANSACTION (TRANSACTION_KEY, TRANID) VALUES ('WFT5', 'WF.T5')",
				"INSERT INTO YFS_PIPELINE_PICKUP_TRAN (PIPELINE_PICKUP_TRAN_KEY, PIPELINE_KEY, STATUS, TRANSACTION_KEY) VALUES ('WFPP1', 'WFP1', '1100', 'WFT1')",
				"INSERT INTO YFS_PIPELINE_PICKUP_TRAN (PIPELINE_PICKUP_TRAN_KEY, PIPELINE_KEY, STATUS, TRANSACTION_KEY) VALUES ('WFPP2', 'WFP1', '1100', 'WFT2')",
				"INSERT INTO YFS_PIPELINE_PICKUP_TRAN (PIPELINE_PICKUP_TRAN_KEY, PIPELINE_KEY, STATUS, TRANSACTION_KEY) VALUES ('WFPP3', 'WFP1', '1200', 'WFT5')",
				"INSERT INTO YFS_PIPELINE_DEFINITION (PIPELINE_DEFINITION_KEY, PIPELINE_KEY, TRANSACTION_KEY) VALUES ('WFPD1', 'WFP1', 'WFT3')",
				"INSERT INTO YFS_PIPELINE_DEFINITION (PIPELINE_DEFINITION_KEY, PIPELINE_KEY, TRANSACTION_KEY) VALUES ('WFPD2', 'WFP1', 'WFT4')",
				"INSERT INTO YFS_PIPELINE_DEFINITION (PIPELINE_DEFINITION_KEY, PIPELINE_KEY, TRANSACTION_KEY) VALUES ('WFPD3', 'WFP1', 'WFT5')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			List<String> ids = new ArrayList<String>();
			for (YFS_Transaction t : YSCWorkFlowManager.getPickableTransactions(ctx, "WFP1", "1100", "ORDER")) {
				ids.add(t.getTranid());
			}
			// T3 is defined on the pipeline without pickups; T4 has a listener; T5 picks up only at 1200.
			assertEquals("[WF.T1, WF.T2, WF.T3]", new TreeSet<String>(ids).toString());
			// An empty status string makes the call throw YFCException rather than return an empty
			// list.
			assertThrows(YFCException.class, () -> YSCWorkFlowManager.getPickableTransactions(ctx, "WFP1", "", "ORDER"));
		} finally {
			ctx.close();
		}
	}
}
