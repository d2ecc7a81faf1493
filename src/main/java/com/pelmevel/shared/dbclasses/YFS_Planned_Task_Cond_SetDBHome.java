/*
 * Keeps a single home for YFS_PLANNED_TASK_COND_SET rows, made eagerly and handed out by
 * getInstance on every call.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Planned_Task_Cond_Set;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PLANNED_TASK_COND_SET.
 */
public class YFS_Planned_Task_Cond_SetDBHome extends YFCEntityDBHome<YFS_Planned_Task_Cond_Set, YFS_Planned_Task_Cond_Set> {

	/**
	 * Final, so no code can swap the shared home once class initialization sets it.
	 */
	private static final YFS_Planned_Task_Cond_SetDBHome _instance = new YFS_Planned_Task_Cond_SetDBHome();

	protected YFS_Planned_Task_Cond_SetDBHome() {
		super("YFS_PLANNED_TASK_COND_SET", YFS_Planned_Task_Cond_Set.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Planned_Task_Cond_SetDBHome getInstance() {
		return _instance;
	}
}
