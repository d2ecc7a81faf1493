/*
 * Finds the transactions that can pick up work at a given pipeline and status by building one
 * nested SQL condition on the transaction table and running it. getPickableTransactions first
 * checks its three inputs. It then builds each subquery in its own PLTQueryBuilder, splices them
 * into the outer builder and lists the matching YFS_Transaction rows.
 */
package com.pelmevel.ysc.wf.util;

import com.pelmevel.shared.dbclasses.YFS_Pipeline_DefinitionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Pipeline_Pickup_TranDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.wf.server.YFSWorkFlowManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.List;

public class YSCWorkFlowManager extends YFSWorkFlowManager {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YSCWorkFlowManager.class);

	/**
	 * sProcessType is only checked for being void; it is never used in the query.
	 */
	public static List<YFS_Transaction> getPickableTransactions(YFSContext oEnv, String sPipeline, String sStatus,
			String sProcessType) {
		_cat.beginTimer("getPickableTransactions");
		List<YFS_Transaction> lstTransaction = new ArrayList<>();
		// Any void argument raises YFCException with code YFS10364 instead of returning an empty
		// list.
		if (YFCCommon.isVoid(sPipeline) || YFCCommon.isVoid(sStatus) || YFCCommon.isVoid(sProcessType)) {
			YFCException ex = new YFCException("YFS10364");
			throw ex;
		} else {
			PLTQueryBuilder qry = new PLTQueryBuilder((YFCEntityDBHome) YFS_TransactionDBHome.getInstance());
			// This outer parenthesis groups both IN branches, so the closing LISTENER_TYPE
			// condition applies to the whole OR and not just its second half.
			qry.appendOpenParenthesis();
			qry.append("TRANSACTION_KEY IN").appendOpenParenthesis();
			PLTQueryBuilder qryPPT = new PLTQueryBuilder((YFCEntityDBHome) YFS_Pipeline_Pickup_TranDBHome.getInstance(), false);
			qryPPT.append("SELECT TRANSACTION_KEY FROM YFS_PIPELINE_PICKUP_TRAN WHERE");
			qryPPT.appendString("PIPELINE_KEY", "=", sPipeline);
			qryPPT.appendAND().appendString("STATUS", "=", sStatus);
			qry.appendQueryBuilder(qryPPT);
			qry.appendCloseParenthesis();
			// This branch matches transactions defined for the pipeline that have no pickup rows
			// for that pipeline at any status.
			qry.appendOR().append("TRANSACTION_KEY IN").appendOpenParenthesis();
			PLTQueryBuilder qryPPD = new PLTQueryBuilder((YFCEntityDBHome) YFS_Pipeline_DefinitionDBHome.getInstance(), false);
			qryPPD.append("SELECT TRANSACTION_KEY FROM YFS_PIPELINE_DEFINITION WHERE ");
			qryPPD.append("TRANSACTION_KEY NOT IN").appendOpenParenthesis();
			PLTQueryBuilder qryPPT2 = new PLTQueryBuilder((YFCEntityDBHome) YFS_Pipeline_Pickup_TranDBHome.getInstance(), false);
			qryPPT2.append("SELECT TRANSACTION_KEY FROM YFS_PIPELINE_PICKUP_TRAN WHERE");
			qryPPT2.appendString("PIPELINE_KEY", "=", sPipeline);
			qryPPD.appendQueryBuilder(qryPPT2).appendCloseParenthesis();
			qryPPD.appendAND().appendString("PIPELINE_KEY", "=", sPipeline);
			// This closes the list opened after the second IN; the close on the next line ends the
			// outer group.
			qryPPD.appendCloseParenthesis();
			qry.appendQueryBuilder(qryPPD).appendCloseParenthesis();
			qry.appendAND().appendVoid("LISTENER_TYPE");
			// Integer.MAX_VALUE as the row limit leaves the result uncapped.
			lstTransaction = YFS_TransactionDBHome.getInstance().listWithWhere(oEnv, qry, Integer.MAX_VALUE);

			_cat.endTimer("getPickableTransactions");

			return lstTransaction;
		}
	}
}
