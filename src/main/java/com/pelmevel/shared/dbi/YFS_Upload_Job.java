package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.PLT_File_AttachmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Upload_JobBase;
import com.pelmevel.shared.dbclasses.YFS_Upload_Job_RecordDBHome;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

import java.util.List;

/**
 * A row of YFS_UPLOAD_JOB, with its file attachment and its records.
 */
public class YFS_Upload_Job extends YFS_Upload_JobBase {

	/**
	 * The code the purge user exit is told: the table name.
	 */
	public static String getTableCode() {
		return "YFS_UPLOAD_JOB";
	}

	/**
	 * The attached file named by FILE_ATTACHMENT_KEY, or null when there is none.
	 */
	public PLT_File_Attachment getFileAttachment() {
		String key = getFile_Attachment_Key();
		// A void key returns null without a query.
		if (YFCObject.isVoid(key)) {
			return null;
		}
		// Each call selects again. The attachment is never cached on the job.
		return PLT_File_AttachmentDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/**
	 * The records of the job (relationship UploadJobRecordList).
	 */
	public List<YFS_Upload_Job_Record> getUpload_Job_RecordList() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("JOB_KEY", "=", getJob_Key());
		// Integer.MAX_VALUE lifts the row cap, so every record of the job comes back in one list.
		return YFS_Upload_Job_RecordDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE);
	}
}
