/*
 * Purges task history records older than the purge-until date, together with their status audit
 * rows and, for batches in status 2000 or 9000, the batch and its location history. getPurgeJobs
 * lists eligible task keys in TASK_KEY order, either once or, when only an agent criteria group is
 * given, separately for each ship node in that group, and emits one message per task; a later call
 * resumes after the last message's TaskKey. purge takes one message and deletes the audit rows,
 * then the task, then the batch data. getSpecificSQL builds the shared filter used by both the
 * listing and getPendingJobCount.
 */
package com.pelmevel.ycp.agent.server.purge;

import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_HDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_Status_Audit_HDBHome;
import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPBatchLocationHistoryStruct;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class YCPTaskHistoryPurgeAgent extends YCPAbstractPurgeAgent
{
    private static YFCLogCategory cat = YFCLogCategory.instance(YCPTaskHistoryPurgeAgent.class);

    public YCPTaskHistoryPurgeAgent()
    {
        super();
    }

    public boolean isPurgeForNetMarket()
    {
        return true;
    }

    /**
     * This method is called to generate messages to purge the task history records.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public List getPurgeJobs(YFSEnvironment oEnv, Document criteria, Document lastMessageCreated)
    {

        cat.beginTimer("createPurgeMessages");
        if (cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(criteria) + ":" + YFCLogUtil.toString(lastMessageCreated));
        }

        try
        {
            PLTQueryBuilder oPLT = new PLTQueryBuilder();
            List colPurge = new ArrayList();
            List oDocList = null;

            YFCElement oCritElem = YFCDocument.getDocumentFor(criteria).getDocumentElement();

            int iNumTasksToBuffer = oCritElem.getIntAttribute("NumRecordsToBuffer", 5000);
            // An explicit 0 is mapped to the same 5000 used when the attribute is absent.
            if (iNumTasksToBuffer == 0)
                iNumTasksToBuffer = 5000;

            YFCElement oLastMessageElem = null;
            // Empty on the first call, which getSpecificSQL treats as no resume bound.
            String oLastTableKey = "";

            if (lastMessageCreated != null)
            {
                oLastMessageElem = YFCDocument.getDocumentFor(lastMessageCreated).getDocumentElement();
                oLastTableKey = oLastMessageElem.getAttribute("TaskKey");
            }

            String sOrganizationCode = oCritElem.getAttribute("OrganizationCode");
            String sAgentCriteria    = oCritElem.getAttribute("AgentCriteriaGroup");

            // The per-node split happens only when OrganizationCode is void and AgentCriteriaGroup
            // is set; a given OrganizationCode always takes precedence.
            if( YFCCommon.isVoid(sOrganizationCode) &&
                !YFCCommon.isVoid(sAgentCriteria) )
            {
                // Get Node List
                List nodeList = getNodeList((YFSContext) oEnv, sAgentCriteria);
                Iterator itr = nodeList.iterator();
                
                while(itr.hasNext())
                {
                    // For Each Node, build a separate query
                   YFS_Ship_Node oShipNode = (YFS_Ship_Node) itr.next(); 
                   // A new builder is needed for each node because getSpecificSQL starts with
                   // appendWHERE and appends to whatever the builder already holds.
                   oPLT = new PLTQueryBuilder();
                   // The node's Ship_Node value is used as the organization code filter, and the
                   // same last TaskKey bounds every node's query.
                   getSpecificSQL((YFSContext) oEnv, oPLT, oLastTableKey, oShipNode.getShip_Node());

                   if( cat.isDebugEnabled() )
                   {
                       cat.debug("Creating Message for shipnode:-" + oShipNode.getShipnode_Key());
                       cat.debug("##################SQL:" + oPLT.getReadableWhereClause());
                   }
                   // Each node adds up to iNumTasksToBuffer rows, so the total can exceed the
                   // buffer: 3 nodes with a buffer of 5000 may yield up to 15000 messages.
                   colPurge.addAll( YFS_Task_HDBHome.getInstance().listWithWhere((YFSContext) oEnv, oPLT, iNumTasksToBuffer));
                }
            }
            else
            {
                // With a void OrganizationCode the filter has no organization condition and spans
                // all organizations.
                getSpecificSQL((YFSContext) oEnv, oPLT, oLastTableKey, sOrganizationCode);

                if (cat.isDebugEnabled())
                    cat.debug("##################SQL:" + oPLT.getReadableWhereClause());
                
                YFS_Task_HDBHome.getInstance().listWithWhere((YFSContext) oEnv, oPLT, colPurge, iNumTasksToBuffer);
            }

            if (cat.isDebugEnabled())
                cat.debug("No. of tasks after initial query:" + colPurge.size());

            // When nothing qualifies, oDocList stays null and null is returned.
            if (colPurge.size() > 0)
            {
                oDocList = new ArrayList();

                Iterator i = colPurge.iterator();

                while (i.hasNext())
                {
                    YFS_Task oTask = (YFS_Task) i.next();
                    // The root element is named by getApiName(), and TaskKey is the only attribute
                    // purge reads from it.
                    YFCDocument docOutMessage = YFCDocument.createDocument(getApiName());
                    YFCElement elemOutMessage = docOutMessage.getDocumentElement();

                    elemOutMessage.setAttribute("TaskKey", oTask.getTask_Key());

                    cat.debug("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");

                    if (cat.isDebugEnabled())
                        cat.debug("********** TASK WILL BE PURGED:" + oTask.getTask_Id());

                    oDocList.add(docOutMessage.getDocument());
                }
            }

            return oDocList;
        } finally
        {
            cat.endTimer("createPurgeMessages");
        }
    }

    @SuppressWarnings("rawtypes")
    private List getNodeList(YFSContext oEnv, String sAgentCriteria) 
    {
        PLTQueryBuilder oPLT = new PLTQueryBuilder();
        
        oPLT.appendWHERE().appendString("AGENT_CRITERIA_GROUP", "=", 
                sAgentCriteria);
        
        // Every node of the group is listed; Integer.MAX_VALUE removes any practical limit.
        List nodeList = YFS_Ship_NodeDBHome.getInstance().listWithWhere(oEnv, oPLT, Integer.MAX_VALUE);
        
        return nodeList;
    }

    private void getSpecificSQL(YFSContext oEnv, PLTQueryBuilder oPLT, String sLastTableKey, String sOrganizationCode)
    {
        cat.beginTimer("getSpecificSQL");

        if (cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + oPLT.getReadableWhereClause() + ":" + sLastTableKey);
        }

        YFCDate Tempdate = getPurgeUntilDate(oEnv);

        oPLT.appendWHERE();

        if( !YFCCommon.isVoid(sOrganizationCode) )
        {
            oPLT.appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
            // The AND is appended here so the date condition, which always follows, joins
            // correctly whether or not an organization was given.
            oPLT.appendAND();
        }

        // Only tasks modified strictly before the purge-until date qualify.
        oPLT.appendYDate("MODIFYTS", "<", Tempdate);

        if (!YFCUtils.isVoid(sLastTableKey))
        {
            // The bound is exclusive, so the last task of the previous page is not sent again.
            oPLT.appendAND().appendString("TASK_KEY", ">", sLastTableKey);
        }

        // Ordering by TASK_KEY is what makes the greater-than bound a correct resume point for the
        // next page.
        oPLT.appendOrderBy("TASK_KEY");

        cat.endTimer("getSpecificSQL");
    }

    /**
     * This method is called to purge a Task entry
     *
     * Current implementation purges one Task at a time
     */
    @SuppressWarnings("unchecked")
    public void purge(YFSEnvironment oEnv, Document executionMessage)
    {
        cat.beginTimer("purge");

        try
        {

            if (cat.isVerboseEnabled())
            {
                cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" +
                             YFCLogUtil.toString(executionMessage));
            }

            YFCElement oExecMessageElem = YFCDocument.getDocumentFor(executionMessage).getDocumentElement();
            String oTableKey = oExecMessageElem.getAttribute("TaskKey");
            PLTQueryBuilder oPLT = new PLTQueryBuilder();

            oPLT.appendWHERE().appendString("TASK_KEY", "=", oTableKey);

            // The task is looked up in the history table by TASK_KEY; if none is found the call
            // ends with no deletion and no statistic.
            YFS_Task oTask = YFS_Task_HDBHome.getInstance().selectWithWhere((YFSContext) oEnv, oPLT);

            if (oTask == null)
                return;

            YFS_Batch oBatch = oTask.getBatch();

            // The batch is purged along with the task only for certain statuses
            boolean bBatchPurgable = false;
            
            if (oBatch != null)
            {
                // Eligibility is computed before the task is deleted, from the batch the task
                // refers to.
                bBatchPurgable = verifyBatchCanBePurged((YFSContext) oEnv, oBatch);
            }
            
            PrgCallUE((YFSContext) oEnv, YFS_Task.getTableCode(), oTableKey);

            PLTQueryBuilder oPLT2 = new PLTQueryBuilder();
            oPLT2.appendWHERE().appendString("TASK_KEY", "=", oTask.getTask_Key());
            // All status audit rows of the task are listed without a limit so they can be deleted
            // before the task itself.
            List auditList = YFS_Task_Status_Audit_HDBHome.getInstance().listWithWhere((YFSContext) oEnv, oPLT2, Integer.MAX_VALUE);

            if (cat.isDebugEnabled())
            {
                cat.debug("Going to purge: " + oTask.getTask_Id());
            }

            purge(oEnv, auditList);
            
            // The task row is deleted only after its audit rows, and the statistic counts one per
            // task.
            purge(oEnv, (YFCEntity) oTask);
            YFCStatisticsContextFactory.getContext().addToStatistic("NumHistoryTasksPurged", 1.0);

            if(bBatchPurgable)
            {
            	// Let extensions supply the batch location history records to purge
                YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
                List locationList = new ArrayList();
                YCPBatchLocationHistoryStruct oStruct = new YCPBatchLocationHistoryStruct();
                // The extension point receives the batch and a new empty list; the list read back
                // from the struct, which may still be that empty list, is purged before the batch
                // row.
                oStruct.setLocationList(locationList);
                oStruct.setOBatch(oBatch);
                epr.invokeExtensions((YFSContext)oEnv
                        , "com.pelmevel.ycp.ep.YFS_Task_H.beforeDelete"
                        , oStruct
                        );
                locationList = oStruct.getLocationList();
                purge(oEnv, locationList);
                purge(oEnv, (YFCEntity) oBatch);
                YFCStatisticsContextFactory.getContext().addToStatistic("NumHistoryBatchesPurged", 1.0);
            }
        } finally
        {
            cat.endTimer("purge");
        }
    }

    /*
     * Purpose - Verify whether we can purge batch along with the task
     *           We can purge if batch status is 2000 or 9000
     *
     * Caution - If batch status is modified then adjust the above
     *           code accordingly
     */
    private boolean verifyBatchCanBePurged(YFSContext oEnv, YFS_Batch oBatch)
    {
        // A null batch or any other status returns false.
        if( oBatch != null &&
            ( YFCCommon.equals(oBatch.getStatus(),"2000") ||
              YFCCommon.equals(oBatch.getStatus(),"9000") ) )
        {
            return true;
        }

        return false;
    }

    public long getPendingJobCount(YFSContext ctx, YFCElement elemCriteria)
    {
        cat.beginTimer("getPendingJobCount");

        long lRetVal = 0;
        // Only OrganizationCode is read, so with an agent criteria group and no organization the
        // count spans all organizations rather than the group's nodes.
        String sOrganizationCode = elemCriteria.getAttribute("OrganizationCode");

        PLTQueryBuilder oPLT = new PLTQueryBuilder();

        // A null last key leaves out the paging bound, so every eligible task is counted.
        getSpecificSQL(ctx, oPLT, null, sOrganizationCode);
        lRetVal += YFS_Task_HDBHome.getInstance().countWithWhere(ctx, oPLT);

        cat.endTimer("getPendingJobCount");

        return lRetVal;
    }
}
