/*
 * Drives rows of a stored asynchronous-request table through an agent cycle. getJobs reads limits
 * from the agent criteria, deletes rows matching the purge filter, and returns one small document
 * per request key to run. executeJob locks that row, calls the stored service or flow with the
 * stored message as the row's creating user, and deletes the row when the call succeeds. On
 * failure the error XML is appended to the execution message and rethrown, so handlePostRollback
 * can later re-read the row, raise its error count, store the error and raise an event.
 */
package com.pelmevel.ycp.agent.server;

import com.pelmevel.shared.dbclasses.YFS_Asyncronous_RequestDBHome;
import com.pelmevel.shared.dbi.YFS_Async_Request_Error;
import com.pelmevel.shared.dbi.YFS_Asyncronous_Request;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSEventManager;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.common.offline.YSCServiceCaller;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * <H3>Description</H3>
 * <p>
 * This agent processes rows in the YFS_ASYNCRONOUS_REQUESTS table. This means purging the rows that
 * are older than N days or have reached the maximum error count, and executing the service named in each
 * request with the stored request message.
 * </p>
 * 
 */
public class YSCAsyncRequestProcessor extends YCPAbstractAgent {

    private static YFCLogCategory cat = YFCLogCategory.instance(YSCAsyncRequestProcessor.class);

    /**
     * Casts env to YFSContext, so the framework must supply that type; the timer is closed in
     * finally even when the job throws.
     */
    public void executeJob(YFSEnvironment env, Document executionMessage) throws Exception {
        cat.beginTimer("executingAsynchronousRequestJob");
        try {
            YFSContext oEnv = (YFSContext) env;

            YFCDocument inDoc = YFCDocument.getDocumentFor(executionMessage);
            executeAsynchronousRequestJob(oEnv, inDoc);
        } finally {
            cat.endTimer("executingAsynchronousRequestJob");
        }
    }

    private void executeAsynchronousRequestJob(YFSContext oEnv, YFCDocument inDoc) {
        YFCElement inElement = inDoc.getDocumentElement();
        
        YFS_Asyncronous_Request request = null;
        try {
            // Locks the row named by the message's AsyncronousRequestKey; a database error here
            // ends the job quietly instead of failing it.
            request = YFS_Asyncronous_RequestDBHome.getInstance().selectWithPKForUpd(oEnv, inElement.getAttribute("AsyncronousRequestKey"));
        } catch (YFCDBException ex) {
            return;
        }

        // A row that no longer exists, for example one already deleted by a purge, is simply
        // skipped.
        if (YFCObject.isVoid(request)) {
            return;
        }
        
        String agentEnvUserId = oEnv.getUserID();
        // The service runs as the user who created the request; the agent's own user ID is saved
        // first and restored in finally so later jobs on this context keep it.
        oEnv.setUserID(request.getCreateUserId());
        
        try {
            YFCDocument inpDoc = YFCDocument.getDocumentFor(request.getMessage());
            YSCServiceCaller oServiceCaller = YSCServiceCaller.getInstance(oEnv);
            oServiceCaller.callService(oEnv, request.getService_Name(), 
                    YFCObject.equals(request.getIs_Flow(), "Y"), inpDoc);
            // The row is deleted only after callService returns normally, so a failing request
            // stays in the table for a retry.
            request.deleteRecursive();
        } catch (Exception e) {
            cat.error(e);
            YFCException ex = new YFCException(e);

            // The error XML goes onto the execution message's root, where handlePostRollback looks
            // for an Errors child to record.
            YFCNode aNode = inElement.importNode(ex.getXML().getDocumentElement());
            inElement.appendChild(aNode);

            // Rethrowing fails the job, which is what leads to the rollback and the
            // handlePostRollback call.
            throw ex;
        } finally {
            oEnv.setUserID(agentEnvUserId);
        }
    }

    public void handlePostRollback(YFSEnvironment env, Document executionMessage) {
        YFCDocument inDoc = YFCDocument.getDocumentFor(executionMessage);
        YFCElement inElement = inDoc.getDocumentElement();
        if (cat.isDebugEnabled()) {
            cat.debug("inside handlePostRollback inElement: " + inElement);
        }
        
        YFSContext oEnv = (YFSContext) env;
        // The agent framework is set to rollback in case of exception. After that to increase the error count
        // the agent does a handlePostRollback event.
        YFS_Asyncronous_Request request = null;
        try
        {
            // Reads the row again with a lock after the rollback; a missing row or a database
            // error ends the handler without counting the failure.
            request = YFS_Asyncronous_RequestDBHome.getInstance().selectWithPKForUpd(oEnv, inDoc.getDocumentElement().getAttribute("AsyncronousRequestKey"));
            if (YFCObject.isVoid(request)) {
                return;
            }

            // Each failure adds one; once the count reaches MaxErrorCount (default 20, so after
            // the twentieth failure) the execution filter no longer selects the row.
            request.setError_Count(request.getError_Count() + 1);
            
            // Get Error info and store
            YFCElement errorElement = inElement.getChildElement("Errors");
            if (!YFCObject.isVoid(errorElement)) {
                // The error row is inserted before update, so it carries the already raised count.
                insertAsyncRequestError((YFSContext) env, request, errorElement);
            }
            request.update();
            
            // raise event
            handleRaiseEvent((YFSContext) env, request, "ASYNC_REQ_PROCESSOR", "HAS_EXCEPTIONS", errorElement);
            return;
        }
        catch (YFCDBException ex)
        {
            return;
        }
    }

    /*
     * The YFS_Async_Request_Error table is used just to store the Error info with the AsyncReq key
     */
    private void insertAsyncRequestError(YFSContext env, YFS_Asyncronous_Request request, YFCElement errorElement) {
        // Stores the whole Errors element as text, keyed by request key plus the current error
        // count, so each failed attempt gets its own count value.
        YFS_Async_Request_Error asyncError = YFS_Async_Request_Error.newInstance(env);
        asyncError.setAsyncronous_Request_Key(request.getAsyncronous_Request_Key());
        asyncError.setError_Count(request.getError_Count());
        asyncError.setError_Message(errorElement.toString());
        asyncError.insert();
    }

    public List getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated)
    throws Exception {
        cat.beginTimer("getttingAsyncronousRequestRecords");
        try {
            YFSContext oEnv = (YFSContext) env;
            YFCElement elemCriteria = YFCDocument.getDocumentFor(criteria).getDocumentElement();

            // Criteria defaults: 5000 buffered jobs, 20 errors, 30 lead days and a 30-minute
            // reprocess interval.
            int iNumRecords = elemCriteria.getIntAttribute("NumRecordsToBuffer", 5000);

            int iMaxErrorCount = elemCriteria.getIntAttribute("MaxErrorCount", 20);

            int iLeadDays = elemCriteria.getIntAttribute("LeadDays", 30);
            int iReprocessInvInMin = elemCriteria.getIntAttribute("ReprocessIntervalInMinutes", 30);

            YTimestamp cutOffTime = YTimestamp.newMutableTimestamp();
            cutOffTime.setDate(oEnv.getDBDate());
            // Subtracts the interval from the minute field; at DB time 10:15 with 30 minutes the
            // value passed is -15, which setMinutes must carry into the hour to give 09:45.
            int iMins = cutOffTime.getMinutes();
            iMins -= iReprocessInvInMin;
            cutOffTime.setMinutes(iMins);

            if (cat.isDebugEnabled()) {
                cat.debug("currDate:[" + cutOffTime + "]");
                cat.debug("Reprocess interval in Agent Criteria in Min:[" + iReprocessInvInMin + "]");
            }

            // Failed rows are retried only once they have been unmodified for the reprocess
            // interval; rows with no errors qualify at once.
            PLTQueryBuilder oPLTWhereToListExucteJobs = getWhereClauseForJobsToExecute(
                    iMaxErrorCount, cutOffTime, elemCriteria);
            PLTQueryBuilder oPLTWhereToListPurgeJobs = getWhereClauseForPurge(oEnv, iMaxErrorCount,
                    iLeadDays, elemCriteria);

            // Get all the reqs for processing and purging
            List requests = new ArrayList();
            List listToPurge = new ArrayList();
            Object level = null;
            try {
                level = oEnv.getIsolationLevelState();
                // Listing runs read-uncommitted, so the scan can see rows other transactions have
                // not committed; the previous level is restored in finally even if a query fails.
                oEnv.setIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED, new int[] { -1 });

                // fetch extra records since some are skipped until their predecessor has been processed
                requests = YFS_Asyncronous_RequestDBHome.getInstance().listWithWhere(oEnv,
                        oPLTWhereToListExucteJobs, iNumRecords * 3, null);
                listToPurge = YFS_Asyncronous_RequestDBHome.getInstance().listWithWhere(oEnv,
                        oPLTWhereToListPurgeJobs, iNumRecords);

            } finally {
                oEnv.resetIsolationLevelState(level);
            }

            // Purging happens on every getJobs call, before the jobs are handed back.
            purge(oEnv, listToPurge);

            return createDocumentObjects(oEnv, requests, iNumRecords);
        } finally {
            cat.endTimer("getttingAsyncronousRequestRecords");
        }
    }

    private void purge(YFSContext oEnv, List listToPurge) {
        cat.beginTimer("purgingAsyncronousRequestRecords");
        try {
            for (Iterator i = listToPurge.iterator(); i.hasNext();) {
                YFS_Asyncronous_Request request = (YFS_Asyncronous_Request)i.next();
                // Each purge candidate is locked and re-read, since the list came from an
                // uncommitted read; a row already gone is skipped.
                request = YFS_Asyncronous_RequestDBHome.getInstance().selectWithPKForUpd(oEnv, request.getAsyncronous_Request_Key());
                if (!YFCObject.isVoid(request)) {
                    request.deleteRecursive();
                }
            }
        } finally {
            cat.endTimer("purgingAsyncronousRequestRecords");
        }
    }

    /**
     * Builds the purge filter by setting ErrorCount with GE and Modifyts with LT on an entity XML
     * element and letting the home turn it into a where clause, wrapped in parentheses so the
     * rollout-version condition can follow.
     */
    private PLTQueryBuilder getWhereClauseForPurge(YFSContext oEnv, int iMaxErrorCount, int iLeadDays,
            YFCElement elemCriteria) {

        YFCDate purgeRecordsPriorToDate = getPurgeUntilDate(oEnv, iLeadDays);

        YFCDocument purgeDoc = YFCDocument.createDocument(YFS_Asyncronous_RequestDBHome.getInstance().getXMLName());
        YFCElement purgeElem = purgeDoc.getDocumentElement();

        purgeElem.setAttribute("ErrorCountQryType", "GE");
        purgeElem.setAttribute("ErrorCount", iMaxErrorCount);

        purgeElem.setAttribute("ModifytsQryType", "LT");
        purgeElem.setAttribute("Modifyts", purgeRecordsPriorToDate);

        PLTQueryBuilder oPLT = new PLTQueryBuilder();
        oPLT.appendWHERE()
                .appendOpenParenthesis()
                .appendQueryBuilder(
                        YFS_Asyncronous_RequestDBHome.getInstance()
                                .getWhereClausePS(purgeElem)).appendCloseParenthesis();

        appendRolloutVersionToQueryBuilder(elemCriteria, oPLT, true);

        return oPLT;
    }

    private PLTQueryBuilder getWhereClauseForJobsToExecute(int iMaxErrorCount, YTimestamp cutOffTime,
            YFCElement elemCriteria) {
        // Produces WHERE ((ErrorCount = 0) OR (ErrorCount < max AND Modifyts < cutoff)), followed
        // by the rollout-version condition that the purge filter also gets.
        PLTQueryBuilder oPLT = new PLTQueryBuilder((YFCEntityDBHome) YFS_Asyncronous_RequestDBHome.getInstance());

        oPLT.appendWHERE();

        // Only requests that either have no errors, or whose error count is below
        // the maximum and that were last modified before the cutoff time
        oPLT.append("((");
        oPLT.append(YFS_Asyncronous_Request.getTableCode()).append(".");
        oPLT.append(YFS_Asyncronous_RequestDBHome.getInstance().getColumnName("ErrorCount"));
        oPLT.append(" = 0)");

        oPLT.append(" OR (");
        oPLT.appendInteger(YFS_Asyncronous_Request.getTableCode() + "." + YFS_Asyncronous_RequestDBHome.getInstance().getColumnName("ErrorCount"),
                "<", iMaxErrorCount);
        oPLT.appendAND().appendYTimestamp(YFS_Asyncronous_RequestDBHome.getInstance().getColumnName("Modifyts"),
                "<", cutOffTime);
        
        oPLT.append("))");

        appendRolloutVersionToQueryBuilder(elemCriteria, oPLT, true);

        // Order by priority, then transaction request number and request key
        oPLT.appendOrderBy(" ORDER BY " + YFS_Asyncronous_RequestDBHome.getInstance().getColumnName("Priority") + ", "
                + YFS_Asyncronous_RequestDBHome.getInstance().getColumnName("TransactionRequestNo") + ", " + YFS_Asyncronous_RequestDBHome.getInstance().getColumnName("AsyncronousRequestKey")              );
        return oPLT;
    }

    @Override
    protected String getLockParameters(Document inMessage) {
        String sLockParams = super.getLockParameters(inMessage);
        // The lock parameters from the parent class get the rollout version appended.
        sLockParams = appendRolloutVersion(sLockParams);
        return sLockParams;
    }

    /**
     * Keeps a set of "transactionNo|serviceName" strings for the rows it accepts. A row whose
     * predecessor service has an entry for the same transaction number in this batch is skipped
     * and waits for a later run. For example, after T1|A is accepted, a T1 row with predecessor A
     * is skipped. Only the named predecessor is checked against the set.
     */
    private List createDocumentObjects(YFSContext oEnv, List requests, int iMaxRecords) {
        List jobs = new ArrayList();
        Set processedJobSet = new HashSet();
        int iJobCount = 0;
        // To ensure that we process the children requests only after executing all parent requests
        for (Iterator i = requests.iterator(); i.hasNext() && iJobCount < iMaxRecords;) {
            YFS_Asyncronous_Request req = (YFS_Asyncronous_Request)i.next();
            // Skip requests whose predecessor service for the same transaction is already in this batch
            if (!YFCObject.isVoid(req.getPredessor_Service_Name()) &&
                    processedJobSet.contains(req.getTransaction_Request_No() + "|" + req.getPredessor_Service_Name())) {
                if (cat.isDebugEnabled()) {
                    cat.debug("Cannot be added to the list " + req.getAsyncronous_Request_Key() + "|" + req.getService_Name());
                }
            } else {
                processedJobSet.add(req.getTransaction_Request_No() + "|" + req.getService_Name());
                if (cat.isDebugEnabled()) {
                    cat.debug("Error Count on Request:[" + req.getError_Count() + "]");
                }
                // Each job carries only the request key; executeJob reads the rest of the row from
                // the table.
                YFCDocument oDoc = YFCDocument.createDocument("AsyncronousRequest");
                oDoc.getDocumentElement().setAttribute("AsyncronousRequestKey",
                        req.getAsyncronous_Request_Key());
                jobs.add(oDoc.getDocument());
                iJobCount++;
            }
        }
        return jobs;
    }

    /*****************************************************************************
     * Returns the date before which records are purged.
     * 
     * @param ctx
     * @param iLeadDays
     * @return
     */
    private YFCDate getPurgeUntilDate(YFSContext ctx, int iLeadDays) {
        YFCDate today = ctx.getDBDate();
        // Turns lead days into a negative offset; zero lead days becomes +1, so the purge date is
        // tomorrow's start of day.
        int offset = -1 * iLeadDays;

        // A zero lead day count is moved forward by one day
        if (offset == 0) {
            offset++;
        }

        // With 30 lead days the offset -30 becomes -29 in getOffsetDate, giving the start of the
        // day 29 days before the DB date; with 1 lead day it gives today's start.
        return getOffsetDate(offset, today);
    }

    /*****************************************************************************
     * This method returns an offset to the passed date that is adjusted by a
     * number of days specified.
     * 
     * Negative offsets are moved one day closer to the passed date before
     * being applied.
     * 
     * Basically the Time component of the returned date is set as the "Begining
     * Of Day" i.e. 12:00:00 AM.
     * 
     * @param oTime -
     *            The date object to which notional addition takes place
     * @param iNumDays -
     *            Number of days to offset by. +ve to future and -ve to past
     */
    public YFCDate getOffsetDate(int iNumDays, YFCDate oTime) {
        if (iNumDays < 0) {
            // Moves a negative offset one day toward zero, e.g. -1 becomes 0; positive and zero
            // offsets are used as given.
            iNumDays = iNumDays + 1;
        }
        YFCDate retDate = oTime.getNewDate(iNumDays);
        retDate.setBeginOfDay();
        return retDate;
    }

    private void handleRaiseEvent(YFSContext oCtx, YFS_Asyncronous_Request request, String sTransactionId,
            String eventName, YFCElement errorElement) {

        YFSEventManager oEventManager = new YFSEventManager();
        // Nothing is built or sent unless the event is flagged as required for this transaction
        // and event name.
        boolean bEventRequired = oEventManager.isRaiseEventReqd(oCtx, sTransactionId, eventName);

        if (bEventRequired) {
            Hashtable hTable = new Hashtable();
            // The same Hashtable is passed to the template lookup and then to raiseEvent.
            YFCDocument oDoc = YCPTemplateManager.getInstance().getEventTemplate(oCtx,
                    sTransactionId, eventName, hTable);
            YFCElement oElem = null;
            // A missing template leaves oElem null, and request.getXML is then called with a null
            // template.
            if (oDoc != null) {
                oElem = oDoc.getDocumentElement();
            }
            YFCDocument eventDoc = YFCDocument.createDocument();
            YFCElement eventElem = request.getXML(eventDoc, oElem);
            if (!YFCObject.isVoid(errorElement)) {
                // The Errors element is copied into the event document so listeners receive the
                // failure details with the request data.
                YFCNode aNode = eventElem.importNode(errorElement);
                eventElem.appendChild(aNode);
            }
            eventDoc.appendChild(eventElem);
            if (cat.isDebugEnabled()) {
                cat.debug("Event Document is \n" + eventDoc.getDocumentElement());
            }
            oEventManager.raiseEvent(oCtx, hTable, eventDoc, sTransactionId, eventName, "");
        }
    }
}
