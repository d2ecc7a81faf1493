/*
 * One shared home for the YFS_PLANNED_TASK_COND_RSLT table, built once when the class is
 * initialized and returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Planned_Task_Cond_Rslt;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PLANNED_TASK_COND_RSLT.
 */
public class YFS_Planned_Task_Cond_RsltDBHome extends YFCEntityDBHome<YFS_Planned_Task_Cond_Rslt, YFS_Planned_Task_Cond_Rslt> {

	private static final YFS_Planned_Task_Cond_RsltDBHome _instance = new YFS_Planned_Task_Cond_RsltDBHome();

	protected YFS_Planned_Task_Cond_RsltDBHome() {
		// Passes the table name and row class to the base; the same class fills both of its type
		// parameters.
		super("YFS_PLANNED_TASK_COND_RSLT", YFS_Planned_Task_Cond_Rslt.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Planned_Task_Cond_RsltDBHome getInstance() {
		return _instance;
	}
}
