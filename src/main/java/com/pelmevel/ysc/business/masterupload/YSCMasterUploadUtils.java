package com.pelmevel.ysc.business.masterupload;

import com.pelmevel.shared.dbclasses.PLT_File_AttachmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Upload_JobDBHome;
import com.pelmevel.shared.dbclasses.YFS_Upload_Job_RecordBase;
import com.pelmevel.shared.dbclasses.YFS_Upload_Job_RecordDBHome;
import com.pelmevel.shared.dbi.PLT_File_Attachment;
import com.pelmevel.shared.dbi.YFS_Upload_Job;
import com.pelmevel.shared.dbi.YFS_Upload_Job_Record;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.ysc.util.YSCApiUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads master-upload jobs and their records. A job (YFS_UPLOAD_JOB) moves 1000 (new) → 1001 (in
 * progress) → 1002 (completed), or to 1003 (error), 1005 (cancelling) → 1004 (cancelled); its
 * records (YFS_UPLOAD_JOB_RECORD) move 1100 (pending) → 1101 (processed) or 1102 (failed), or to
 * 1103 (cancelled).
 */
public class YSCMasterUploadUtils {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCMasterUploadUtils.class);

	/** A job record waiting to be run. */
	public static final long RECORD_STATUS_PENDING = 1100;
	/** A job record its service processed. */
	public static final long RECORD_STATUS_PROCESSED = 1101;
	/** A job record its service failed on. */
	public static final long RECORD_STATUS_FAILED = 1102;
	/** An upload job in progress: its records are run. */
	public static final int JOB_STATUS_IN_PROGRESS = 1001;

	/** The property naming the service (API name) that loads the records of a job type. */
	public static final String SERVICE_PROPERTY_PREFIX = "yfs.masterupload.service.";

	/**
	 * The class path location of the flat-file schema of a job type, for example
	 * /template/masterupload/ITEM_schema.xml for ITEM.
	 */
	public static String getDefaultUploadSchemaFileLocation(String jobType) {
		return "/template/masterupload/" + jobType + "_schema.xml";
	}

	/**
	 * The raw (CSV) text of the upload job record; YSC91B_011 when there is no such record.
	 */
	public static String getUnParsedRecordByJobRecordKey(YFSContext ctx, String jobRecordKey) {
		YFS_Upload_Job_Record rec = YFS_Upload_Job_RecordDBHome.getInstance().selectWithPK(ctx, jobRecordKey);
		if (rec == null) {
			throw new YFCException("YSC91B_011", "No upload job record " + jobRecordKey);
		}
		return rec.getRecord_Data();
	}

	/**
	 * The content of the attached file as bytes (UTF-8); at most size bytes when size is above 0.
	 * YSC91B_017 when there is no such attachment.
	 */
	public static byte[] getFileContentByFileKey(YFSEnvironment env, String fileAttachmentKey, Integer size) {
		PLT_File_Attachment file = PLT_File_AttachmentDBHome.getInstance().selectWithPK(YSCApiUtils.getContext(env), fileAttachmentKey);
		if (file == null) {
			throw new YFSException("YSC91B_017", "No file attachment " + fileAttachmentKey);
		}
		// The stored text is re-encoded as UTF-8, so the byte count can exceed the character
		// count. Missing content gives an empty array rather than null.
		byte[] content = file.getFile_Content() == null ? new byte[0] : file.getFile_Content().getBytes(StandardCharsets.UTF_8);
		// The cut is by bytes. With 25 bytes of content, size 10 returns the first 10; null, 0, a
		// negative size or any size of 25 or more returns all 25.
		if (size != null && size.intValue() > 0 && size.intValue() < content.length) {
			byte[] part = new byte[size.intValue()];
			System.arraycopy(content, 0, part, 0, part.length);
			return part;
		}
		return content;
	}

	/**
	 * One new pending job record (1100) per non-blank line of the file, holding the line as it
	 * is; the service of the job type parses it when the record runs.
	 */
	public static List<YFS_Upload_Job_RecordBase> parseFileContent(YFSEnvironment env, byte[] fileContent, String jobType) {
		YFSContext ctx = YSCApiUtils.getContext(env);
		List<YFS_Upload_Job_RecordBase> records = new ArrayList<YFS_Upload_Job_RecordBase>();
		if (fileContent == null) {
			return records;
		}
		// readLine splits on \n, \r or \r\n and drops the terminator, so each record holds one
		// line without its line end, whichever convention the file uses.
		try (BufferedReader in = new BufferedReader(new StringReader(new String(fileContent, StandardCharsets.UTF_8)))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// Only lines of nothing but whitespace are skipped. A kept line keeps its leading
				// and trailing spaces.
				if (line.trim().length() == 0) {
					continue;
				}
				YFS_Upload_Job_Record rec = YFS_Upload_Job_RecordBase.newInstance(ctx);
				rec.setRecord_Data(line);
				rec.setRecord_Status(RECORD_STATUS_PENDING);
				records.add(rec);
			}
		} catch (IOException e) {
			// Reading is from an in-memory string, and any IOException is reported under the same
			// code as a missing record.
			throw new YFSException("YSC91B_011", e.getMessage());
		}
		// Guarded so the message is built only when debug logging is on.
		if (cat.isDebugEnabled()) {
			cat.debug("Job type " + jobType + ": " + records.size() + " records");
		}
		return records;
	}

	/**
	 * Upload jobs in the given statuses with a key above lastJobKey (all when void), in key
	 * order, at most maxRecords of them.
	 */
	public static List<YFS_Upload_Job> getUploadJobListByJobStatus(YFSContext ctx, Integer[] jobStatus, String lastJobKey, int maxRecords) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendIntegerForIN("JOB_STATUS", jobStatus);
		// Paging by key: pass the last key of the previous page to get the next one. Keys compare
		// as strings, and ordering by JOB_KEY keeps the pages in step with that comparison.
		if (!YFCObject.isVoid(lastJobKey)) {
			qb.appendAND();
			qb.appendString("JOB_KEY", ">", lastJobKey);
		}
		qb.appendOrderBy("JOB_KEY");
		return YFS_Upload_JobDBHome.getInstance().listWithWhere(ctx, qb, maxRecords);
	}

	/**
	 * Upload jobs in the given statuses after the given job (from the start when null), in key
	 * order, at most maxRecords of them.
	 */
	public static List<YFS_Upload_Job> getUploadJobListByJobStatusForSummarizing(YFSContext ctx, Integer[] jobStatus, YFS_Upload_Job lastJob,
			int maxRecords) {
		return getUploadJobListByJobStatus(ctx, jobStatus, lastJob == null ? null : lastJob.getJob_Key(), maxRecords);
	}

	/**
	 * How many records of the job are in the status.
	 */
	public static int getRecordCountByRecordStatus(YFSContext ctx, String jobKey, int recordStatus) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("JOB_KEY", "=", jobKey);
		qb.appendAND();
		// The int status is matched as a long, the same type the status constants above hold.
		qb.appendLong("RECORD_STATUS", "=", recordStatus);
		return YFS_Upload_Job_RecordDBHome.getInstance().countWithWhere(ctx, qb);
	}

	/**
	 * Pending records (1100) of jobs in progress (1001) with a key above lastJobRecordKey (all
	 * when void), in key order, at most maxRecords of them.
	 */
	public static List<YFS_Upload_Job_Record> getUploadJobRecordListForRunner(YFSContext ctx, String lastJobRecordKey, int maxRecords) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendLong("RECORD_STATUS", "=", RECORD_STATUS_PENDING);
		qb.appendAND();
		// Only records of jobs in progress are returned. Pending records of jobs in any other
		// status stay pending and are not picked up here.
		qb.append(" JOB_KEY IN (SELECT JOB_KEY FROM YFS_UPLOAD_JOB WHERE");
		qb.appendLong("JOB_STATUS", "=", JOB_STATUS_IN_PROGRESS);
		qb.append(")");
		// Same key paging as for jobs, on JOB_RECORD_KEY.
		if (!YFCObject.isVoid(lastJobRecordKey)) {
			qb.appendAND();
			qb.appendString("JOB_RECORD_KEY", ">", lastJobRecordKey);
		}
		qb.appendOrderBy("JOB_RECORD_KEY");
		return YFS_Upload_Job_RecordDBHome.getInstance().listWithWhere(ctx, qb, maxRecords);
	}

	/**
	 * Marks the record failed (1102) with the error, or processed (1101).
	 */
	public static void updateJobRecordStatusByRecordKey(YFSContext ctx, String jobRecordKey, String error, boolean isFailed) {
		YFS_Upload_Job_Record rec = YFS_Upload_Job_RecordDBHome.getInstance().selectWithPKForUpd(ctx, jobRecordKey);
		if (rec == null) {
			throw new YFCException("YSC91B_011", "No upload job record " + jobRecordKey);
		}
		rec.setRecord_Status(isFailed ? RECORD_STATUS_FAILED : RECORD_STATUS_PROCESSED);
		// The error is written on success too, so a null error clears one left by an earlier run.
		rec.setError(error);
		YFS_Upload_Job_RecordDBHome.getInstance().update(ctx, rec);
	}

	/**
	 * The service that loads the records of the job type: property yfs.masterupload.service.<type>.
	 * YSC91B_018 when none is configured.
	 */
	public static String getServiceNameByJobType(YFSContext ctx, String jobType) {
		// For job type ITEM the property read is yfs.masterupload.service.ITEM. A void value
		// counts as not configured.
		String service = YFSSystem.getProperty(SERVICE_PROPERTY_PREFIX + jobType);
		if (YFCObject.isVoid(service)) {
			throw new YFCException("YSC91B_018", "No service for upload job type " + jobType);
		}
		return service;
	}
}
