package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Upload_Job_RecordDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_UPLOAD_JOB_RECORD.
 */
public class YFS_Upload_Job_Record extends YFCEntity<YFS_Upload_Job_Record> {

	public YFCEntityDBHome<YFS_Upload_Job_Record, ?> getDBHomeInstance() {
		return YFS_Upload_Job_RecordDBHome.getInstance();
	}

	/** RECORD_DATA. */
	public String getRecord_Data() {
		return getString("RECORD_DATA");
	}
}
