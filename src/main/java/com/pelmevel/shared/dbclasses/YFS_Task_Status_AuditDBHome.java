/*
 * Maps the YFS_TASK_STATUS_AUDIT table to the YFS_Task_Status_Audit entity class and shares one
 * home object through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Task_Status_Audit;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TASK_STATUS_AUDIT.
 */
public class YFS_Task_Status_AuditDBHome extends YFCEntityDBHome<YFS_Task_Status_Audit, YFS_Task_Status_Audit> {

	private static final YFS_Task_Status_AuditDBHome _instance = new YFS_Task_Status_AuditDBHome();

	protected YFS_Task_Status_AuditDBHome() {
		// A separate home, YFS_Task_Status_Audit_HDBHome, binds the _H table with its own class.
		super("YFS_TASK_STATUS_AUDIT", YFS_Task_Status_Audit.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Task_Status_AuditDBHome getInstance() {
		return _instance;
	}
}
