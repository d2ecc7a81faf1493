/*
 * Binds YFS_TASK_STATUS_AUDIT_H to the YFS_Task_Status_Audit_H class and gives every caller of
 * getInstance the same home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Task_Status_Audit_H;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TASK_STATUS_AUDIT_H.
 */
public class YFS_Task_Status_Audit_HDBHome extends YFCEntityDBHome<YFS_Task_Status_Audit_H, YFS_Task_Status_Audit_H> {

	private static final YFS_Task_Status_Audit_HDBHome _instance = new YFS_Task_Status_Audit_HDBHome();

	protected YFS_Task_Status_Audit_HDBHome() {
		// Unlike YFS_Task_HDBHome, the generic parameters here name the _H type itself, matching
		// the class passed.
		super("YFS_TASK_STATUS_AUDIT_H", YFS_Task_Status_Audit_H.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Task_Status_Audit_HDBHome getInstance() {
		return _instance;
	}
}
