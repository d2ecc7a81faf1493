package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Upload_Job_Record;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The generated base of a YFS_UPLOAD_JOB_RECORD row: one record of an upload file, its raw data
 * and its status.
 */
public class YFS_Upload_Job_RecordBase extends YFCEntity<YFS_Upload_Job_RecordBase> {

	public YFCEntityDBHome<YFS_Upload_Job_RecordBase, ?> getDBHomeInstance() {
		return YFS_Upload_Job_RecordDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Upload_Job_Record newInstance(YFCDBContext ctx) {
		// Created by the home, which is typed to return YFS_Upload_Job_Record rather than this
		// base class.
		return YFS_Upload_Job_RecordDBHome.getInstance().newEntityInstance(ctx);
	}

	/** JOB_RECORD_KEY. */
	public String getJob_Record_Key() {
		return getString("JOB_RECORD_KEY");
	}

	/** JOB_KEY. */
	public String getJob_Key() {
		return getString("JOB_KEY");
	}

	/** Sets JOB_KEY. */
	public void setJob_Key(String value) {
		setColumnValue("JOB_KEY", value);
	}

	/** RECORD_STATUS. */
	public long getRecord_Status() {
		return getLong("RECORD_STATUS");
	}

	/** Sets RECORD_STATUS. */
	public void setRecord_Status(long value) {
		// Stored as an exact BigDecimal of the long; for example, 3 becomes BigDecimal 3 with
		// scale 0.
		setColumnValue("RECORD_STATUS", java.math.BigDecimal.valueOf(value));
	}

	/** RECORD_DATA. */
	public String getRecord_Data() {
		return getString("RECORD_DATA");
	}

	/** Sets RECORD_DATA. */
	public void setRecord_Data(String value) {
		setColumnValue("RECORD_DATA", value);
	}

	/** Sets ERROR. */
	public void setError(String value) {
		// Writes the column ERROR; the job's reason column is ERROR_REASON instead.
		setColumnValue("ERROR", value);
	}
}
