/*
 * Finds upload jobs in status 1000 (active), turns each into an UploadJob message, and for each
 * message reads the attached file, parses it into record rows and stores them under the job.
 * getJobs builds the messages through getUploadJobRecordList, each carrying the JobKey, JobType
 * and FileAttachment (key and size) that executeJob's path through processUploadJobDocument reads
 * back. The job row is read for update before any record is inserted and is written once at the
 * end, with either the record count and a new status or an error reason and status 1003. A job
 * with no attachment is set to 1003 while messages are built and never gets a message.
 */
package com.pelmevel.ysc.agent.masterupload;

import com.pelmevel.shared.dbclasses.YFS_Upload_JobBase;
import com.pelmevel.shared.dbclasses.YFS_Upload_JobDBHome;
import com.pelmevel.shared.dbclasses.YFS_Upload_Job_RecordBase;
import com.pelmevel.shared.dbclasses.YFS_Upload_Job_RecordDBHome;
import com.pelmevel.shared.dbi.PLT_File_Attachment;
import com.pelmevel.shared.dbi.YFS_Upload_Job;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.ysc.business.masterupload.YSCMasterUploadUtils;
import com.pelmevel.ysc.util.YSCApiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class YSCMasterUploadSchedulerAgent extends YCPAbstractAgent {
	public static final String COPYRIGHT = "Copyright IBM Corporation 2011.";

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCMasterUploadSchedulerAgent.class.getName());

	/*
	 * The executeJob() API triggers processUploadJobDocument for the upload job in the message.
	 */
	@Override
	public void executeJob(YFSEnvironment env, Document uploadJobDocument) throws Exception {
		cat.beginTimer("executeJob");
		YFCDocument uploadJobDoc = YFCDocument.getDocumentFor(uploadJobDocument);

		// A null incoming message ends the run without reading or changing any job.
		if (YFCObject.isNull(uploadJobDocument))
			return;
		if (cat.isDebugEnabled())
			cat.debug(" executionMessage :" + uploadJobDocument.toString());

		processUploadJobDocument(env, uploadJobDoc);
		cat.endTimer("executeJob");
	}

	/*
	 * Reads and parses the attached file, stores its records and updates the job status.
	 */
	@SuppressWarnings({ "null", "unused" })
	private void processUploadJobDocument(YFSEnvironment env, YFCDocument uploadJobDocument) {
		cat.beginTimer("processUploadJobDocument ~ Master Upload Scheduler Agent");

		YFS_Upload_JobBase uploadJobDBObject = null;

		YFSContext ctx = YSCApiUtils.getContext(env);
		YFCElement uploadJobElement = uploadJobDocument.getDocumentElement();	
		// When the message has no FileSize, 0 is what gets passed on to getFileContentByFileKey.
		Integer fileSize = 0;

		String jobKey = uploadJobElement.getAttribute("JobKey");
		String jobType = uploadJobElement.getAttribute("JobType");	

		YFCElement fileAttachmentElement = uploadJobElement.getChildElement("FileAttachment");
		// Messages built by getUploadJobRecordList always contain this FileAttachment child, so
		// the key and size read here come from the job's attachment row.
		String fileAttachmentKey = fileAttachmentElement.getAttribute("FileAttachmentKey");

		// FileSize is parsed with Integer.valueOf outside the try below, so a non-numeric value
		// raises NumberFormatException before any job status is written.
		if (!YFCObject.isVoid(fileAttachmentElement.getAttribute("FileSize")))
			fileSize = Integer.valueOf(fileAttachmentElement.getAttribute("FileSize"));

		//Get the Parent Record for update

		uploadJobDBObject = YFS_Upload_JobDBHome.getInstance().selectWithPKForUpd(ctx, jobKey);

		// The job object read for update just above is the one that the success branch and both
		// catch branches change and the single update after the try writes back.
		try {


			// Get the file contents as a byte array
			if (cat.isDebugEnabled())
				cat.debug("Getting File Contents by FileAttachmentKey :  " + fileAttachmentKey);
			byte[] fileContent = YSCMasterUploadUtils.getFileContentByFileKey(env, fileAttachmentKey, fileSize);

			cat.debug("Parsing File Contents...");
			// Each element of the returned list is cast to YFS_Upload_Job_RecordBase below, so
			// parseFileContent must return record objects of that type for the given job type.
			List parsedRecordDBObjectList = YSCMasterUploadUtils.parseFileContent(env, fileContent, jobType);

			if (cat.isDebugEnabled())
				cat.debug("Parsed File Contains " + parsedRecordDBObjectList.size() + " Records");

			Iterator itr = parsedRecordDBObjectList.iterator();

			while (itr.hasNext()) {
				YFS_Upload_Job_RecordBase jobRecordDBObject = (YFS_Upload_Job_RecordBase)itr.next();
				// Stamping the job key on each record before insert is what lets the summarization
				// agent count this job's records by key.
				jobRecordDBObject.setJob_Key(jobKey);	
				YFS_Upload_Job_RecordDBHome.getInstance().insert(ctx, jobRecordDBObject);
			}

			// Example: 250 parsed records give Total_Count 250 and status 1001 (in progress); an
			// empty file gives status 1002 (completed) with Total_Count left as it was read.
			if (parsedRecordDBObjectList.size()>0){
				uploadJobDBObject.setTotal_Count(parsedRecordDBObjectList.size());
				// in progress
				uploadJobDBObject.setJob_Status(1001L);
			} else{                                     

				// completed
				uploadJobDBObject.setJob_Status(1002L);
			}

		} catch(YFCDBException e){
			// Only YFCDBException and YFSException are caught; either one records its error code
			// as Error_reason and sets status 1003, and records inserted before the failure are
			// not removed here.
			uploadJobDBObject.setError_reason(e.getLastErrorCode());
			// error
			uploadJobDBObject.setJob_Status(1003L);


		} catch(YFSException e){
			uploadJobDBObject.setError_reason(e.getErrorCode());
			// error
			uploadJobDBObject.setJob_Status(1003L);

		}

		// Runs on the normal path and after either caught exception, so the job row is written
		// exactly once per message.
		YFS_Upload_JobDBHome.getInstance().update(ctx, uploadJobDBObject);


		cat.endTimer("processUploadJobDocument ~ Master Upload Scheduler Agent");

	}

	@Override
	public List getJobs(YFSEnvironment oEnv, Document docCriteria) throws Exception {
		// Delegates with no previous message, so the job search starts with a null job key.
		getJobs( oEnv, docCriteria, null);
		return null;
	}

	@Override
	public List getJobs(YFSEnvironment env, Document Criteria, Document lastMessageCreated) throws Exception {
		try{	cat.beginTimer("getJobs - Master Upload Scheduler Agent");
		YFCDocument criteriaDoc = YFCDocument.getDocumentFor(Criteria);
		YFCElement criteriaElement = criteriaDoc.getDocumentElement();

		String jobKey = null;
		// Caps the batch at the NumRecordsToBuffer criteria attribute, 5000 when it is absent.
		int iNumTasksToBuffer = criteriaElement.getIntAttribute("NumRecordsToBuffer", 5000);

		if( lastMessageCreated != null ){
			if(cat.isDebugEnabled())
				cat.debug("lastMessageCreated : " + YFCDocument.getDocumentFor(lastMessageCreated));
			// On later calls the JobKey of the last message created is handed to the job search as
			// the point to continue from.
			jobKey = YFCDocument.getDocumentFor(lastMessageCreated).getDocumentElement().getAttribute("JobKey");
		}

		return getUploadJobRecordList(env, jobKey, iNumTasksToBuffer );
		} finally {
			cat.endTimer("getJobs - Master Upload Scheduler Agent");
		}
	}

	private List<Document> getUploadJobRecordList(YFSEnvironment env, String jobKey, int iNumTasksToBuffer ) {

		cat.beginTimer("getUploadJobRecordList - Master Upload Scheduler Agent");
		if(cat.isDebugEnabled())
			cat.debug("iNumTasksToBuffer : " + iNumTasksToBuffer);
		List<Document> recordList = new ArrayList<Document>();
		YFSContext ctx = YSCApiUtils.getContext(env);
		try {

			// active jobs
			Integer[] jobStatus  = {1000};    


			// Asks only for jobs in status 1000, passing the continuation key and buffer size
			// through unchanged.
			List uploadJobList =  YSCMasterUploadUtils.getUploadJobListByJobStatus( ctx, 
					jobStatus,
					jobKey,
					iNumTasksToBuffer
					);



			if(!YFCObject.isNull(uploadJobList)){

				Iterator itr = uploadJobList.iterator();

				while(itr.hasNext()){
					YFS_Upload_Job uploadJob = (YFS_Upload_Job)itr.next();

					PLT_File_Attachment fileAttachment = uploadJob.getFileAttachment();

					// A job without an attachment is set to status 1003 with error code YSC91B_017
					// and skipped, so it gets no message and no file read.
					if(YFCObject.isNull(fileAttachment)){
						// No File Attachment Error with the Job
						YFS_Upload_JobBase uploadJobDBObject = YFS_Upload_JobDBHome.getInstance().selectWithPKForUpd(ctx, uploadJob.getJob_Key()); 

						uploadJobDBObject.setJob_Status(1003L);
						uploadJobDBObject.setError_reason("YSC91B_017");
						YFS_Upload_JobDBHome.getInstance().update(ctx, uploadJobDBObject);
						continue;
					}

					// The message shape built here is exactly what processUploadJobDocument reads:
					// JobKey and JobType on the root, key and size on FileAttachment.
					YFCDocument uploadJobDoc = YFCDocument.createDocument("UploadJob");
					YFCElement uploadJobElement = uploadJobDoc.getDocumentElement();
					uploadJobElement.setAttribute("JobKey", uploadJob.getJob_Key());
					uploadJobElement.setAttribute("JobType", uploadJob.getJob_Type());

					YFCElement fileAttachmentElement = uploadJobElement.createChild("FileAttachment");
					fileAttachmentElement.setAttribute("FileAttachmentKey", fileAttachment.getFile_Attachment_Key());	
					fileAttachmentElement.setAttribute("FileSize", fileAttachment.getFile_Size());	

					recordList.add(uploadJobDoc.getDocument());

				}



			}


		}catch(YFCDBException e){
			// A database error is only logged, and only when debug is on; the messages built
			// before it are still returned.
			if(cat.isDebugEnabled()){

				cat.debug("Exception while retrieving Upload Job List : " + YFCDBException.getDescription(ctx.getYFCLocale(), e.getLastErrorCode()));
			}
		}

		if(cat.isDebugEnabled())
			cat.debug("Number of Upload Jobs retrieved :" + recordList.size());
		cat.endTimer("getUploadJobRecordList - Master Upload Scheduler Agent");
		return recordList;

	}
	

}
