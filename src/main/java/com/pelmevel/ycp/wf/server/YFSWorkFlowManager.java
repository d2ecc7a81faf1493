package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbclasses.YFS_Pipeline_Pickup_TranDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.shared.dbi.YFS_Pipeline_Pickup_Tran;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the workflow configuration: the transactions and which of them a pipeline lets pick up
 * an entity from a status (YFS_PIPELINE_PICKUP_TRAN).
 */
public class YFSWorkFlowManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFSWorkFlowManager.class);

	/**
	 * The transactions the pipeline lets pick up an entity in the status, in the order the
	 * pickups were configured, each once; a new list the caller may change.
	 */
	public static List getAllowedTransactions(YFSContext ctx, String sPipelineKey, String sStatus) {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Pipeline_Pickup_TranDBHome.getInstance());
		qb.appendString("PIPELINE_KEY", "=", sPipelineKey);
		qb.appendAND().appendString("STATUS", "=", sStatus);
		List<YFS_Pipeline_Pickup_Tran> pickups = new ArrayList<YFS_Pipeline_Pickup_Tran>();
		// Ordering by PIPELINE_PICKUP_TRAN_KEY sets the order in which the transactions are
		// returned.
		YFS_Pipeline_Pickup_TranDBHome.getInstance().listWithWhere(ctx, qb, "PIPELINE_PICKUP_TRAN_KEY", pickups, Integer.MAX_VALUE);
		List<YFS_Transaction> trans = new ArrayList<YFS_Transaction>();
		List<String> keys = new ArrayList<String>();
		for (YFS_Pipeline_Pickup_Tran pickup : pickups) {
			String key = pickup.getTransaction_Key();
			// A transaction configured more than once for the status is returned only once, at its
			// first position.
			if (keys.contains(key)) {
				continue;
			}
			keys.add(key);
			YFS_Transaction tran = YFS_TransactionDBHome.getInstance().selectWithPK(ctx, key);
			// Pickups whose transaction row is not found are left out, so the result may be
			// shorter than the key list.
			if (tran != null) {
				trans.add(tran);
			}
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Pipeline " + sPipelineKey + " status " + sStatus + " allows " + trans.size() + " transactions");
		}
		return trans;
	}

	/**
	 * The transaction of the transaction ID, or null when there is none.
	 */
	public static YFS_Transaction getTransaction(YFSContext ctx, String sTransactionId) {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_TransactionDBHome.getInstance());
		qb.appendString("TRANID", "=", sTransactionId);
		// The lookup is by transaction ID (TRANID), not by the primary key.
		return YFS_TransactionDBHome.getInstance().selectWithWhere(ctx, qb);
	}
}
