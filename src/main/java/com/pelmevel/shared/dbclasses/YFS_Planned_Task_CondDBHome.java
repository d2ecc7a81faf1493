/*
 * Provides one home for YFS_PLANNED_TASK_COND, tied to the YFS_Planned_Task_Cond row class and
 * created at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Planned_Task_Cond;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PLANNED_TASK_COND.
 */
public class YFS_Planned_Task_CondDBHome extends YFCEntityDBHome<YFS_Planned_Task_Cond, YFS_Planned_Task_Cond> {

	private static final YFS_Planned_Task_CondDBHome _instance = new YFS_Planned_Task_CondDBHome();

	/**
	 * Protected constructor; callers outside the package and subclasses use getInstance.
	 */
	protected YFS_Planned_Task_CondDBHome() {
		super("YFS_PLANNED_TASK_COND", YFS_Planned_Task_Cond.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Planned_Task_CondDBHome getInstance() {
		return _instance;
	}
}
