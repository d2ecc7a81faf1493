/*
 * Purges finished upload jobs in two phases run by the purge framework: getPurgeJobs selects a
 * batch of jobs and turns each into a small UploadJob message that carries only its JobKey, and
 * purge later takes one such message, locks the job row and deletes its records and then the job
 * itself. Batches are paged by JobKey: the last message of the previous batch gives the key after
 * which the next query starts. Rows are sorted on that key, so successive batches move forward
 * through the table. The cut-off date comes from the inherited getPurgeUntilDate.
 */
package com.pelmevel.ysc.agent.masterupload;

import com.pelmevel.shared.dbclasses.YFS_Upload_JobDBHome;
import com.pelmevel.shared.dbi.YFS_Upload_Job;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.agent.server.purge.YCPAbstractPurgeAgent;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.util.YSCApiUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

public class YSCMasterUploadPurgeAgent extends YCPAbstractPurgeAgent {

	public static final String COPYRIGHT = "Copyright IBM Corporation 2011.";

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YSCMasterUploadPurgeAgent.class.getName());

	@Override
	@SuppressWarnings("rawtypes")
	public List getPurgeJobs(YFSEnvironment env, Document Criteria,
			Document lastMessageCreated) {
		cat.beginTimer("getPurgeJobs");

		List purgeJobDocList = new ArrayList();

		YFSContext ctx = YSCApiUtils.getContext(env);

		YFCDocument criteriaDoc = YFCDocument.getDocumentFor(Criteria);

		YFCElement criteriaElement = criteriaDoc.getDocumentElement();

		YFCElement oLastMessageElem = null;
		String sLastUploadJobKey = null;
		// On the first call there is no previous message, so sLastUploadJobKey stays null and the
		// query gets no lower bound on JOB_KEY.
		if (lastMessageCreated != null) {
			oLastMessageElem = YFCDocument.getDocumentFor(lastMessageCreated)
					.getDocumentElement();
			sLastUploadJobKey = oLastMessageElem.getAttribute("JobKey");
		}

		// The batch size is read from NumRecordsToBuffer, and is 5000 when the attribute is
		// absent.
		int iNumTasksToBuffer = criteriaElement.getIntAttribute(
				"NumRecordsToBuffer", 5000);
		if (cat.isDebugEnabled()) {
			cat.debug("iNumTasksToBuffer :" + iNumTasksToBuffer);
		}

		// Calculate purgeTillDate based on the environment retentions.
		YFCDate purgetillDate = getPurgeUntilDate((YFSContext) env);
		if (cat.isDebugEnabled()) {
			cat.debug("purgetillDate " + purgetillDate.getString());
		}

		List<YFS_Upload_Job> purgeJobList = getUploadJobListByPurgeCriteria(ctx,
				purgetillDate, iNumTasksToBuffer, sLastUploadJobKey);
		if (cat.isDebugEnabled()) {
			cat.debug("Number of Upload Jobs to be Purged :"
					+ purgeJobList.size());
		}

		// Each message carries only the JobKey, because purge reloads and locks the row itself.
		for (Iterator itr = purgeJobList.iterator(); itr.hasNext();) {
			YFS_Upload_Job uploadJobRecord = (YFS_Upload_Job) itr.next();
			YFCDocument doc = YFCDocument.createDocument("UploadJob");
			YFCElement rootElement = doc.getDocumentElement();

			rootElement.setAttribute("JobKey", uploadJobRecord.getJob_Key());

			if (cat.isDebugEnabled()) {
				cat.debug("Purge Job Document :" + doc);
			}
			purgeJobDocList.add(doc.getDocument());
		}
		cat.endTimer("getPurgeJobs");

		return purgeJobDocList;
	}

	public void purge(YFSEnvironment env, Document purgeUploadJobDoc) {
		cat.beginTimer("purge");
		try {
			YFCDocument docExecutionMessage = YFCDocument
					.getDocumentFor(purgeUploadJobDoc);
			
			// An empty message ends the call without touching the database.
			if(YFCObject.isNull(docExecutionMessage)){
					return;
			}
			
			if (cat.isDebugEnabled()) {
				cat.debug(" executionMessage :"
						+ docExecutionMessage.toString());
			}

			YFCElement elemExecutionMessage = docExecutionMessage
					.getDocumentElement();

			// The key is read with selectWithPKForUpd so the row is locked for update while its
			// records and the job are deleted.
			String jobKey = elemExecutionMessage.getAttribute("JobKey");
			// Get the reserved record to be processed by agent.
			YFS_Upload_Job uploadJobDBObject = YFS_Upload_JobDBHome.getInstance()
					.selectWithPKForUpd((YFSContext) env, jobKey);
			
			// If no row matches, for example because an earlier run already deleted the job, the
			// call only logs and returns.
			if(YFCObject.isNull(uploadJobDBObject)){
				if (cat.isDebugEnabled()) {
					cat.debug("No records found with JobKey :"
							+ jobKey);
				}
				return;
			}

			if (cat.isDebugEnabled()) {
				cat
						.debug("No of Upload Job Records :"
								+ uploadJobDBObject.getUpload_Job_RecordList()
										.size());
			}
			// The user exit receives the table code and job key before anything is deleted.
			this.PrgCallUE((YFSContext) env,
					YFS_Upload_Job.getTableCode(), jobKey);

			// The job's upload job records are purged before the job entity itself.
			purge(env, uploadJobDBObject.getUpload_Job_RecordList());
			purge(env, (YFCEntity) uploadJobDBObject);

			if (cat.isDebugEnabled()) {
				cat.debug("Deleted Upload Job with JobKey : " + jobKey);
			}
		}

		finally {
			cat.endTimer("purge");
		}
	}

	/**
	 * Executes a where clause query to get the upload jobs to be purged.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static List getUploadJobListByPurgeCriteria(YFSContext ctx,
			YFCDate purgetillDate, int iNumTasksToBuffer,
			String sLastUploadJobKey) {

		// Only jobs in one of these three status codes are selected.
		Integer purgeJobStatus[] = { 1002, 1003, 1004 };
		PLTQueryBuilder pltquery = new PLTQueryBuilder(true);
		Set columns = new HashSet();

		columns.add("JobKey");

		pltquery.appendIntegerForIN(YFS_Upload_JobDBHome.getInstance()
				.getColumnName("JobStatus"), purgeJobStatus);

		pltquery.appendAND();
		pltquery.appendYTimestamp(YFS_Upload_JobDBHome.getInstance()
				.getColumnName("Modifyts"), "<", purgetillDate.getYTimestamp());

		// This gives keyset paging: if the last batch ended at key K, the query adds JOB_KEY > K,
		// so the next batch starts just after K.
		if (!YFCCommon.isVoid(sLastUploadJobKey)) {
			pltquery.appendAND();
			pltquery.appendString("JOB_KEY", ">", sLastUploadJobKey);
		}
		// Sorting by JOB_KEY makes the last message of a batch hold its highest key, which is the
		// value the next batch pages from.
		pltquery.appendOrderBy("JOB_KEY");

		// The column set asks only for JobKey, the one value getPurgeJobs reads from each row, and
		// iNumTasksToBuffer caps the row count.
		List purgeJobList = YFS_Upload_JobDBHome.getInstance()
				.listEntitiesWithWhereClausePS(ctx, pltquery,
						iNumTasksToBuffer, columns);

		return purgeJobList;
	}

	/**
	 * Indicates whether this purge is performed for the net market.
	 */
	public boolean isPurgeForNetMarket() {
		return true;
	}

}
