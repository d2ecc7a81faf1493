/*
 * Binds YFS_UPLOAD_JOB_RECORD to YFS_Upload_Job_Record rows and shares one home, which
 * YFS_Upload_Job_RecordBase uses for getDBHomeInstance and newInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Upload_Job_Record;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_UPLOAD_JOB_RECORD.
 */
public class YFS_Upload_Job_RecordDBHome extends YFCEntityDBHome<YFS_Upload_Job_RecordBase, YFS_Upload_Job_Record> {

	private static final YFS_Upload_Job_RecordDBHome _instance = new YFS_Upload_Job_RecordDBHome();

	protected YFS_Upload_Job_RecordDBHome() {
		super("YFS_UPLOAD_JOB_RECORD", YFS_Upload_Job_Record.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Upload_Job_RecordDBHome getInstance() {
		// YFS_Upload_Job_RecordBase.newInstance calls newEntityInstance on this object to create
		// rows.
		return _instance;
	}
}
