/*
 * Runs queued master upload job records one at a time. getJobs builds a batch of UploadJobRecord
 * messages holding JobKey and JobRecordKey. executeJob then takes one message, loads the parent
 * job, adds its JobType and OrganizationCode to the message, and passes it to the service
 * configured for that job type. The outcome is written back to the record's status through
 * YSCMasterUploadUtils, with an error code when the job lookup or the service fails. Batches are
 * paged by the JobRecordKey of the previous batch's last message. A second list method builds the
 * same messages through the listUploadJobRecord entity API, using fixed input and output
 * templates.
 */
package com.pelmevel.ysc.agent.masterupload;

import com.pelmevel.shared.dbclasses.YFS_Upload_JobDBHome;
import com.pelmevel.shared.dbi.YFS_Upload_Job;
import com.pelmevel.shared.dbi.YFS_Upload_Job_Record;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.business.masterupload.YSCMasterUploadUtils;
import com.pelmevel.ysc.util.YSCApiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class YSCMasterUploadRunnerAgent extends YCPAbstractAgent {
	public static final String COPYRIGHT = "Copyright IBM Corporation 2011.";

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YSCMasterUploadRunnerAgent.class.getName());

	/**
	 * Execute Jobs for this Agent
	 */
	@Override
	public void executeJob(YFSEnvironment env, Document uploadJobRecordDoc)
			throws Exception {

		cat.beginTimer("executeJob");
		cat.verbose("Master Upload Runner Agent:: Inside execute Jobs");
		// A null message ends the job quietly, and no record status is written.
		YFCDocument message = YFCDocument.getDocumentFor(uploadJobRecordDoc);

		if (message == null) {
			return;
		}

		if (cat.isDebugEnabled()) {
			cat.debug(" executionMessage :" + message.toString());
		}
		YFCElement uploadJobRecordElement = message.getDocumentElement();

		processUploadJobRecord(env, uploadJobRecordElement);
		cat.endTimer("executeJob");

	}

	/**
	 * Process Upload Job Records
	 */
	private void processUploadJobRecord(YFSEnvironment env,
			YFCElement uploadJobRecordElement) {

		cat.beginTimer("processUploadJobRecord");
		String serviceName = null;

		String errorMessage = null;
		// These defaults mean the record is marked successful with no message unless a failure
		// path below changes them.
		boolean isRecordFailed = false;

		YFSContext ctx = YSCApiUtils.getContext(env);
		String jobKey = uploadJobRecordElement.getAttribute("JobKey");
		String jobRecordKey = uploadJobRecordElement.getAttribute("JobRecordKey");

		try {

			// The message holds only keys, so the job is loaded here to learn its type and
			// organization.
			YFS_Upload_Job uploadJobDBObject = YFS_Upload_JobDBHome.getInstance()
					.selectWithPK(ctx, jobKey);

			// When the job is missing, the record is marked failed with a fixed text right away,
			// and the return also skips the common status update after this block.
			if (YFCObject.isVoid(uploadJobDBObject)) {
				cat.error("Unable to get Job Details for JobKey : "
						+ jobKey);

				isRecordFailed = true;

				YSCMasterUploadUtils.updateJobRecordStatusByRecordKey(ctx,
						jobRecordKey, "Unable to get Job Details", true);

				return;
			}

			// JobType and OrganizationCode are added to the message before the call, so the
			// service receives them along with the two keys.
			uploadJobRecordElement.setAttribute("JobType", uploadJobDBObject.getJob_Type());
			uploadJobRecordElement.setAttribute("OrganizationCode",
					uploadJobDBObject.getOrganization_Code());

			serviceName = YSCMasterUploadUtils.getServiceNameByJobType(ctx,
					uploadJobDBObject.getJob_Type());

			if (cat.isDebugEnabled()) {
				cat
						.debug("Invoking Service : " + serviceName
								+ " obtained for Job Type : "
								+ uploadJobDBObject.getJob_Type());
			}

			// The service receives a fresh document parsed from the element's text, not the
			// incoming message document.
			YSCApiUtils.invokeAPI(env, serviceName, YFCDocument
					.getDocumentFor(uploadJobRecordElement.toString()), true);

		}

		catch (YFCException e) {
			// Only YFCException is caught here, and other exceptions leave the method before the
			// status update below.
			cat.warn("Unable to process Upload Job Records : " + e);

			isRecordFailed = true;

			// An error code containing the fixed package prefix checked here is replaced by the
			// message code YSC91B_015, and any other code is stored unchanged.
			if (!YFCObject.isVoid(e.getLastErrorCode()) && e.getLastErrorCode().contains("com.ibm.db2")) {
				errorMessage = "YSC91B_015";
			} else {
				errorMessage = e.getLastErrorCode();
			}

			if (cat.isDebugEnabled()) {
				cat.debug("Service Failed : " + errorMessage);
			}

		}

		// This update runs after both a successful service call and a caught YFCException, so each
		// of those cases records a status.
		try {
			cat.debug("Updating the Record Status");
			YSCMasterUploadUtils.updateJobRecordStatusByRecordKey(ctx, jobRecordKey,
					errorMessage, isRecordFailed);
		}

		catch (YFCDBException e) {
			cat.debug("Updating Record Status Failed");
			if (cat.isDebugEnabled()) {
				cat.debug("Error Message : "
						+ YFCDBException.getDescription(ctx.getYFCLocale(), e
								.getLastErrorCode()));
			}
		}

		cat.endTimer("processUploadJobRecord");
	}

	/**
	 * Fetches the jobs through the three-argument variant and returns null.
	 */
	@SuppressWarnings({ "rawtypes", "deprecation" })
	public List getJobs(YFSEnvironment oEnv, Document docCriteria)
			throws Exception {
		getJobs(oEnv, docCriteria, null);
		return null;
	}

	/**
	 * Get the Jobs for the runner agents.
	 */
	@SuppressWarnings("rawtypes")
	public List getJobs(YFSEnvironment env, Document Criteria,
			Document lastMessageCreated) throws Exception {
		try {
			cat.beginTimer("getJobs - Master Upload Runner Agent");
			YFCDocument criteriaDoc = YFCDocument.getDocumentFor(Criteria);
			YFCElement criteriaElement = criteriaDoc.getDocumentElement();

			// The batch size comes from NumberofRecordsToBuffer, a different attribute name from
			// the purge agent's, and is 5000 when absent.
			int iNumTasksToBuffer = criteriaElement.getIntAttribute(
					"NumberofRecordsToBuffer", 5000);

			String jobRecordKey = null;

			// On the first call jobRecordKey stays null and is passed on as null to the record
			// query.
			if (lastMessageCreated != null) {
				if (cat.isDebugEnabled()) {
					cat.debug("lastMessageCreated : "
							+ YFCDocument.getDocumentFor(lastMessageCreated));
				}

				jobRecordKey = YFCDocument.getDocumentFor(lastMessageCreated)
						.getDocumentElement().getAttribute("JobRecordKey");
			}

			return getUploadJobRecordList(env, jobRecordKey, iNumTasksToBuffer);
		} finally {
			cat.endTimer("getJobs - Master Upload Runner Agent");
		}
	}

	/**
	 * Returns the upload job records to process, one document per record.
	 */
	@SuppressWarnings("unchecked")
	private List<Document> getUploadJobRecordList(YFSEnvironment env,
			String jobRecordKey, int iNumTasksToBuffer) {

		cat.beginTimer("getUploadJobRecordList - Master Upload Runner Agent");

		if (cat.isDebugEnabled()) {
			cat.debug("iNumTasksToBuffer : " + iNumTasksToBuffer);
		}

		List<Document> recordList = new ArrayList<Document>();
		YFSContext ctx = YSCApiUtils.getContext(env);

		List uploadJobRecordList = YSCMasterUploadUtils
				.getUploadJobRecordListForRunner(ctx, jobRecordKey,
						iNumTasksToBuffer);

		// A null result from the query gives an empty message list instead of an exception.
		if (uploadJobRecordList != null) {
			for (Iterator itr = uploadJobRecordList.iterator(); itr.hasNext();) {
				YFS_Upload_Job_Record uploadJobRecord = (YFS_Upload_Job_Record) itr
						.next();
				YFCDocument uploadJobDoc = YFCDocument
						.createDocument("UploadJobRecord");

				YFCElement uploadJobElement = uploadJobDoc
						.getDocumentElement();

				// Each message carries JobKey and JobRecordKey, the two keys executeJob reads back
				// in processUploadJobRecord.
				uploadJobElement.setAttribute("JobKey", uploadJobRecord
						.getJob_Key());
				uploadJobElement.setAttribute("JobRecordKey", uploadJobRecord
						.getJob_Record_Key());

				recordList.add(uploadJobDoc.getDocument());
			}
		}

		if (cat.isDebugEnabled()) {
			int iNoOfRecords = 0;

			// The logged count is 0 when the query returned null.
			if (uploadJobRecordList != null) {
				iNoOfRecords = uploadJobRecordList.size();
			}

			cat.debug("Number of Record Fetched : " + iNoOfRecords);
		}

		cat.endTimer("getUploadJobRecordList - Master Upload Runner Agent");
		return recordList;
	}

	/**
	 * Returns the upload job records to process through the
	 * listUploadJobRecord API, one document per record.
	 */
	private List<Document> getUploadJobRecordList(YFSEnvironment env,
			int iNumTasksToBuffer) {

		cat.beginTimer("getUploadJobRecordList - Master Upload Runner Agent");

		if (cat.isDebugEnabled()) {
			cat.debug("iNumTasksToBuffer : " + iNumTasksToBuffer);
		}

		List<Document> recordList = new ArrayList<Document>();
		YFSContext ctx = YSCApiUtils.getContext(env);

		try {
			YFCDocument outputUploadJobRecordDoc = null;
			Document outputTemplate = getTemplateForUploadJob();
			// The input asks for records with RecordStatus 1100 whose parent job has
			// JOB_STATUS_IN_PROGRESS, and no more than iNumTasksToBuffer of them.
			YFCDocument inputTemplate = createInputDocforUploadJob(YSCMasterUploadUtils.JOB_STATUS_IN_PROGRESS,
					1100, iNumTasksToBuffer);

			if (cat.isDebugEnabled()) {
				cat.debug("inputTemplate : " + inputTemplate);
			}

			try {
				// The output template is registered for listUploadJobRecord before the invoke, so
				// the returned elements follow its shape.
				YCPTemplateManager.getInstance().setEntityTemplate(
						(YFSContext) env,
						"listUploadJobRecord",
						YFCDocument.getDocumentFor(outputTemplate),
						"listUploadJobRecord");
				outputUploadJobRecordDoc = YCPEntityApi
						.getInstance()
						.invoke(
								(YFSContext) env,
								"listUploadJobRecord",
								inputTemplate,
								YFCDocument.getDocumentFor(outputTemplate)
										.getDocumentElement());
			} catch (Exception e) {
				// An exception from the template setup or the invoke is only logged.
				cat.warn("getUploadJobRecordList :", e);
			}

			YFCElement uploadJob = outputUploadJobRecordDoc
					.getDocumentElement();

			YFCNodeList<YFCElement> uploadJobRecordList = uploadJob
					.getElementsByTagName("UploadJobRecord");

			if (cat.isDebugEnabled()) {
				cat.debug("Number of Record Fetched : "
						+ uploadJobRecordList.getLength());
			}

			// Each returned element is parsed into its own document, so every message stands
			// alone.
			for (Iterator itr = uploadJobRecordList.iterator(); itr.hasNext();) {
				YFCElement uploadJobRecordElement = (YFCElement) itr.next();
				recordList.add(YFCDocument.getDocumentFor(
						uploadJobRecordElement.toString()).getDocument());
			}

		} catch (YFCException e) {
			cat
					.debug("Exception while getting list of Jobs to be processed.");
			if (cat.isDebugEnabled()) {

				cat.debug("Exception : "
						+ YFCException.getDescription(ctx.getYFCLocale(), e
								.getLastErrorCode()));

			}
		}
		cat.endTimer("getUploadJobRecordList - Master Upload Runner Agent");
		return recordList;
	}

	/**
	 * This returns the Input for the listUploadJobRecord EDF API
	 * 
	 * @param jobStatus
	 *            status of the upload job
	 * @param recordStatus
	 *            status of the upload job records
	 * @param iNumTasksToBuffer
	 *            maximum number of records
	 * @return YFCDocument containing the input
	 */
	private YFCDocument createInputDocforUploadJob(int jobStatus,
			int recordStatus, int iNumTasksToBuffer) {

		YFCDocument inputTemplate = YFCDocument
				.createDocument("UploadJobRecord");
		// RecordStatus and MaximumRecords go on the root as the record filter and row cap, and the
		// UploadJob child filters on the parent job's status.
		inputTemplate.getDocumentElement().setAttribute(
				"RecordStatus", recordStatus);
		inputTemplate.getDocumentElement().setAttribute("MaximumRecords",
				iNumTasksToBuffer);
		YFCElement childElement = inputTemplate.getDocumentElement()
				.createChild("UploadJob");
		childElement.setAttribute("JobStatus", jobStatus);

		return inputTemplate;
	}

	/**
	 * This returns the Output template for the listUploadJobRecord EDF API
	 * 
	 * @return Document containing the output template
	 */
	private Document getTemplateForUploadJob() {

		// The template keeps only JobKey and JobRecordKey, which gives the same message shape as
		// the key-paged list method.
		String outputTemplate = " <UploadJobRecordList><UploadJobRecord JobKey=\"\" JobRecordKey=\"\"/></UploadJobRecordList>";
		return YFCDocument.getDocumentFor(outputTemplate).getDocument();
	}

}
