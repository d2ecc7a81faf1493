/*
 * Decorates another pipelined entity: DB context, pipeline key, status and holds are delegated
 * unchanged, while allowed transactions come from the workflow manager for the entity's pipeline
 * and status. Any transaction that a current hold prevents is then removed from that list.
 * Performable activities are derived from the pruned list. A transaction counts as prevented when
 * a hold-type-transaction row with purpose PREVENT for its id joins to a hold type among the
 * entity's current holds.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbclasses.YFS_Hold_Type_TranDBHome;
import com.pelmevel.shared.dbi.YFS_Activity;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.wf.YCPEntityHoldType;
import com.pelmevel.shared.ycp.wf.YCPPipelinedEntity;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YCPPipelinedEntityImpl implements YCPPipelinedEntity
{
    private YCPPipelinedEntity _anEntity;

    public YCPPipelinedEntityImpl(YCPPipelinedEntity oEntity)
    {
        _anEntity = oEntity;
    }

    public YFCDBContext getDBContext()
    {
        return _anEntity.getDBContext();
    }

    public String getPipeline_Key()
    {
        return _anEntity.getPipeline_Key();
    }

    public List getCurrentHolds()
    {
        return _anEntity.getCurrentHolds();
    }

    public String getStatus()
    {
        return _anEntity.getStatus();
    }

    public List getAllowedTransactions()
    {
        // The wrapped entity's DB context is cast to YFSContext, so it must be one.
        List allowedTransactionList = YFSWorkFlowManager.getAllowedTransactions((YFSContext)getDBContext(), getPipeline_Key(), getStatus());
        // Filtering happens in place on the list the workflow manager returned, so that list must
        // support removal.
        filterAllowedTransactionsBasedOnHolds(allowedTransactionList);
        return allowedTransactionList;
    }

    public List getPerformableActivities()
    {
        List colAllowedTransactions = getAllowedTransactions();
        List colActivities = new ArrayList();
        for(Iterator i = colAllowedTransactions.iterator(); i.hasNext();)
        {
            YFS_Transaction oTran = (YFS_Transaction)i.next();
            YFS_Activity oActivity = oTran.getActivity();
            // Transactions with no activity are skipped, so the result can be shorter than the
            // allowed list.
            if(oActivity != null)
                colActivities.add(oActivity);
        }

        return colActivities;
    }

    private void filterAllowedTransactionsBasedOnHolds(List tranList)
    {
        Iterator i = tranList.iterator();
        do
        {
            if(!i.hasNext())
                break;
            YFS_Transaction tran = (YFS_Transaction)i.next();
            if(isTransactionPreventedByHold(tran))
                i.remove();
        } while(true);
    }

    private boolean isTransactionPreventedByHold(YFS_Transaction oTran)
    {
        // With no holds nothing is prevented and no query runs; otherwise one count query runs per
        // transaction.
        if(getCurrentHolds() == null || getCurrentHolds().size() == 0)
            return false;
        int iNumOfHoldsPreventing = YFS_Hold_Type_TranDBHome.getInstance().countWithWhere((YFSContext)getDBContext(), getWhereClauseForHoldTypeTran(oTran.getTranid()));
        if(iNumOfHoldsPreventing > 0)
            return true;
        else
            return false;
    }

    /**
     * Example: transaction X with holds of types A and B gives TRANSACTION_ID = X, PURPOSE =
     * 'PREVENT', the key join, and HOLD_TYPE IN (A, B). ",YFS_HOLD_TYPE" is appended before WHERE
     * to add the hold type table to the queried tables.
     */
    private PLTQueryBuilder getWhereClauseForHoldTypeTran(String sTranID)
    {
        List holdTypeList = getHoldTypesInClause();
        PLTQueryBuilder oPLT = new PLTQueryBuilder((YFCEntityDBHome)YFS_Hold_Type_TranDBHome.getInstance(), false);
        oPLT.append(",YFS_HOLD_TYPE ");
        oPLT.appendWHERE().appendString("YFS_HOLD_TYPE_TRAN.TRANSACTION_ID", "=", sTranID);
        oPLT.append((new StringBuilder()).append(" AND YFS_HOLD_TYPE_TRAN.PURPOSE='").append("PREVENT").append("' ").toString());
        oPLT.append(" AND YFS_HOLD_TYPE.HOLD_TYPE_KEY = YFS_HOLD_TYPE_TRAN.HOLD_TYPE_KEY ");
        oPLT.appendAND().appendStringForIN("YFS_HOLD_TYPE.HOLD_TYPE", (String[])holdTypeList.toArray(new String[holdTypeList.size()]));
        return oPLT;
    }

    private List getHoldTypesInClause()
    {
        List holdsList = getCurrentHolds();
        List holdTypeList = new ArrayList();
        YCPEntityHoldType oEntityHold;
        // The add sits in the loop's update clause, so it runs after each assignment; every hold
        // contributes its type, duplicates included.
        for(Iterator i = holdsList.iterator(); i.hasNext(); holdTypeList.add(oEntityHold.getHold_Type()))
            oEntityHold = (YCPEntityHoldType)i.next();

        return holdTypeList;
    }
}
