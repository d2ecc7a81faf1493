/*
 * Binds YFS_UPLOAD_JOB to YFS_Upload_Job rows; YFS_Upload_JobBase.getDBHomeInstance returns the
 * shared home from getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Upload_Job;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_UPLOAD_JOB.
 */
public class YFS_Upload_JobDBHome extends YFCEntityDBHome<YFS_Upload_JobBase, YFS_Upload_Job> {

	private static final YFS_Upload_JobDBHome _instance = new YFS_Upload_JobDBHome();

	protected YFS_Upload_JobDBHome() {
		// Generic parameters differ: YFS_Upload_JobBase first, YFS_Upload_Job second, and the
		// latter is the row class passed here.
		super("YFS_UPLOAD_JOB", YFS_Upload_Job.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Upload_JobDBHome getInstance() {
		return _instance;
	}
}
