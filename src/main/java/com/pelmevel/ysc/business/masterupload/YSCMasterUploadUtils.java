package com.pelmevel.ysc.business.masterupload;

import com.pelmevel.shared.dbclasses.YFS_Upload_Job_RecordDBHome;
import com.pelmevel.shared.dbi.YFS_Upload_Job_Record;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCException;

/**
 * Reads master-upload jobs and their records.
 */
public class YSCMasterUploadUtils {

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
}
