/*
 * Collects upload jobs in status JOB_STATUS_IN_PROGRESS or 1005 (cancelling), builds one message
 * per job, and for each message updates the job's counts and status from its stored records.
 * summarizeUploadjobRecords counts the job's records in status 1101 (pass) and 1102 (failure),
 * locks the job row, and trusts the status on that locked row over the one in the message. An
 * in-progress job gets the counts written and becomes 1002 once every record is accounted for; a
 * cancelling job has its 1100 and 1102 records set to 1103 and becomes 1004. iNumTasksToBuffer is
 * instance state written by getJobs and read by getUploadJobListForSummarization, so getJobs has
 * to run first.
 */
package com.pelmevel.ysc.agent.masterupload;

import com.pelmevel.shared.dbclasses.YFS_Upload_JobDBHome;
import com.pelmevel.shared.dbclasses.YFS_Upload_Job_RecordBase;
import com.pelmevel.shared.dbclasses.YFS_Upload_Job_RecordDBHome;
import com.pelmevel.shared.dbi.YFS_Upload_Job;
import com.pelmevel.shared.dbi.YFS_Upload_Job_Record;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.business.masterupload.YSCMasterUploadUtils;
import com.pelmevel.ysc.util.YSCApiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class YSCMasterUploadSummarizationAgent extends YCPAbstractAgent {
	
	public static final String COPYRIGHT = "Copyright IBM Corporation 2011.";

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCMasterUploadSummarizationAgent.class.getName());
	/**
	 * Batch size shared between getJobs and getUploadJobListForSummarization; it stays 0 until
	 * getJobs sets it.
	 */
	int iNumTasksToBuffer =  0;

	/*
	 * The executeJob() API triggers summarizeUploadjobRecords for the upload job in the message.
	 */
	public void executeJob(YFSEnvironment env, Document uploadJobDocument) throws Exception {
		cat.beginTimer("executeJob - Master Upload Summarization Agent");
		YFCDocument message = YFCDocument.getDocumentFor(uploadJobDocument);

		// A message that yields no document ends the run without touching any job.
		if (message == null)
			return;
		if (cat.isDebugEnabled())
			cat.debug(" executionMessage :" + message.toString());

		
		YFCElement uploadJobElement = message.getDocumentElement();
		summarizeUploadjobRecords( env,  uploadJobElement);
		
		cat.endTimer("executeJob - Master Upload Summarization Agent");
	}

	/*
	 * Update the upload job status based on the corresponding upload records.
	 */

	private void summarizeUploadjobRecords(YFSEnvironment env, YFCElement uploadJobElement) {
		cat.beginTimer("summarizeUploadjobRecords - Master Upload Summarization Agent");
		
		Integer totalCount = 0;
		YFSContext ctx = YSCApiUtils.getContext(env);
		int passRecordCount;
		int failureRecordCount;
		int jobStatus;


		String jobKey = uploadJobElement.getAttribute("JobKey");

		// Calculate Success and Error Count Aggregation.
		passRecordCount = YSCMasterUploadUtils.getRecordCountByRecordStatus(ctx, jobKey, 1101);
		// Both counts are taken before the job row is locked, so they reflect record statuses at
		// that earlier moment.
		failureRecordCount = YSCMasterUploadUtils.getRecordCountByRecordStatus(ctx, jobKey, 1102);
		// JobStatus and TotalCount come from the message; JobStatus is taken again from the row
		// that is locked further down.
		jobStatus = uploadJobElement.getIntAttribute("JobStatus");

		// TotalCount stays 0 when the attribute is absent; otherwise it is parsed from the
		// message, not read from the locked row.
		if (uploadJobElement.getAttribute("TotalCount")!=null){
			totalCount  = Integer.valueOf(uploadJobElement.getAttribute("TotalCount").toString());
		}

		if(cat.isDebugEnabled()){
			cat.debug("passRecordCount : " + passRecordCount);
			cat.debug("failureRecordCount : " + failureRecordCount);
			cat.debug("jobStatus : " + jobStatus);
			cat.debug("totalCount : " + totalCount);
			cat.debug("jobKey : " + jobKey);
		}


		// Reading for update locks the job row for the rest of this summarization.
		YFS_Upload_Job uploadJob = YFS_Upload_JobDBHome.getInstance().selectWithPKForUpd(ctx, jobKey);


		// A job whose row no longer exists is skipped with nothing written.
		if(YFCObject.isNull(uploadJob))
			return;
		long lockedJobStatus = uploadJob.getJob_Status();
		// If another run has already moved the job out of in-progress or cancelling since the
		// message was built, it is left untouched, so a job is not summarized twice.
		if (lockedJobStatus != YSCMasterUploadUtils.JOB_STATUS_IN_PROGRESS && lockedJobStatus != 1005)
			return;
		jobStatus = (int) lockedJobStatus;
		// job in progress
		if( YSCMasterUploadUtils.JOB_STATUS_IN_PROGRESS == jobStatus){


			// Integer totalCount is unboxed for this comparison. Example: TotalCount 100 with 70
			// passed and 30 failed gives 100 and status 1002; 70 passed and 20 failed gives 90, so
			// the status stays in progress and only the counts change.
			if( totalCount == (passRecordCount+failureRecordCount) ){
				jobStatus=1002;
			}

			if(cat.isDebugEnabled())
				cat.debug("Updating Job Status to : "+ jobStatus);

			uploadJob.setJob_Status(jobStatus);
			uploadJob.setSuccess_Count(passRecordCount);
			uploadJob.setError_Count(failureRecordCount);

			YFS_Upload_JobDBHome.getInstance().update(ctx, uploadJob);
		} else {
			PLTQueryBuilder uploadJobRecordListPLTQuery = new PLTQueryBuilder(false);
			// Matches the job's records still in status 1102 or 1100, with the job key placed
			// straight into the where clause text.
			uploadJobRecordListPLTQuery.append(" WHERE JOB_KEY='"+jobKey+"' AND RECORD_STATUS IN ("+1102+","+1100+")");

			if(cat.isDebugEnabled())
				cat.debug("#### query: " +uploadJobRecordListPLTQuery.getReadableWhereClause());


			// A template record carrying status 1103 and error code YSC91B_016, which
			// updateWithWhere writes onto the rows matched by the clause above.
			YFS_Upload_Job_Record uploadJobRecord = YFS_Upload_Job_RecordBase.newInstance(ctx);
			uploadJobRecord.setRecord_Status(1103L);
			uploadJobRecord.setError("YSC91B_016");

			YFS_Upload_Job_RecordDBHome.getInstance().updateWithWhere(ctx,uploadJobRecord,uploadJobRecordListPLTQuery);

			cat.debug("Updating Job Status to CANCEL");
			uploadJob.setJob_Status(1004L);        	
			uploadJob.setError_reason("YSC91B_016");
			uploadJob.setSuccess_Count(passRecordCount);
			// Every record that did not pass counts as an error. Example: 100 total with 60 passed
			// gives 40, covering both 1102 failures and records just moved to 1103.
			uploadJob.setError_Count(totalCount - passRecordCount);

			YFS_Upload_JobDBHome.getInstance().update(ctx, uploadJob);

		}

		cat.endTimer("summarizeUploadjobRecords - Master Upload Summarization Agent");

	}

	

	public List getJobs(YFSEnvironment oEnv, Document docCriteria) throws Exception {
		// Delegates with no previous message, so the search starts without a starting job.
		getJobs( oEnv, docCriteria, null);
		return null;
	}
	
	public List getJobs(YFSEnvironment env, Document Criteria, Document lastMessageCreated) throws Exception {
		

		cat.beginTimer("getJobs - Master Upload Summarization Agent");
		try{

			YFCDocument criteriaDoc = YFCDocument.getDocumentFor(Criteria);
			YFCElement criteriaElement = criteriaDoc.getDocumentElement();
			// Sets the shared batch size, 5000 when NumRecordsToBuffer is absent from the
			// criteria.
			iNumTasksToBuffer = criteriaElement.getIntAttribute("NumRecordsToBuffer", 5000);

			YFS_Upload_Job uploadJob = null;

			if( lastMessageCreated != null ){
				if(cat.isDebugEnabled())
					cat.debug("&&&& : " + YFCDocument.getDocumentFor(lastMessageCreated));
				String jobKey = YFCDocument.getDocumentFor(lastMessageCreated).getDocumentElement().getAttribute("JobKey");
				// The job named in the last message created is read without a lock and passed to
				// the search as the point to continue from; it is null on the first call.
				uploadJob = YFS_Upload_JobDBHome.getInstance().selectWithPK((YFSContext)env, jobKey);
			}

			return getUploadJobListForSummarization( env, uploadJob );

		} finally {
			cat.endTimer("getJobs - Master Upload Summarization Agent");

		}

	}

	private List<Document> getUploadJobListForSummarization(YFSEnvironment env,  YFS_Upload_Job uploadJobDBObject) {
		
		cat.beginTimer("getUploadJobListForSummarization - Master Upload Summarization Agent");
		if(cat.isDebugEnabled())
			cat.debug("iNumTasksToBuffer : " + iNumTasksToBuffer);

		YFSContext ctx = YSCApiUtils.getContext(env);

		List<Document> recordList = new ArrayList<Document>();

		// in progress and cancelling jobs
		Integer[] jobStatus = {YSCMasterUploadUtils.JOB_STATUS_IN_PROGRESS, 1005};
		// Searches for both in-progress and cancelling jobs in one batch, limited by the shared
		// buffer size.
		List uploadJobList = YSCMasterUploadUtils.getUploadJobListByJobStatusForSummarizing( ctx, 
				jobStatus, 
				uploadJobDBObject, 
				iNumTasksToBuffer
				);

		if(uploadJobList!=null){
			Iterator itr = uploadJobList.iterator();

			while(itr.hasNext()){
				YFS_Upload_Job uploadJob = (YFS_Upload_Job)itr.next();

				YFCDocument uploadJobDoc = YFCDocument.createDocument("UploadJob");
				YFCElement uploadJobElement = uploadJobDoc.getDocumentElement();
				uploadJobElement.setAttribute("JobKey", uploadJob.getJob_Key());
				// TotalCount becomes the target that summarizeUploadjobRecords compares the pass
				// and failure counts against; JobStatus is sent as well but is replaced there by
				// the status on the locked row.
				uploadJobElement.setAttribute("TotalCount", uploadJob.getTotal_Count());
				uploadJobElement.setAttribute("JobStatus", uploadJob.getJob_Status());
				recordList.add(uploadJobDoc.getDocument());
			}
		}

		if(cat.isDebugEnabled())
			cat.debug("Number of Uploads Jobs to Summarized : " + recordList.size());

		cat.endTimer("getUploadJobListForSummarization - Master Upload Summarization Agent");
		return recordList;
	}

}
