/*
 * Maps YFS_TASK to the YFS_Task class and shares one home via getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TASK.
 */
public class YFS_TaskDBHome extends YFCEntityDBHome<YFS_Task, YFS_Task> {

	private static final YFS_TaskDBHome _instance = new YFS_TaskDBHome();

	protected YFS_TaskDBHome() {
		// YFS_Task_HDBHome uses the same YFS_Task type parameters but passes YFS_TASK_H here
		// instead.
		super("YFS_TASK", YFS_Task.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_TaskDBHome getInstance() {
		return _instance;
	}
}
