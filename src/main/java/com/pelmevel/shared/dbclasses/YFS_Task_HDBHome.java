package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_H;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TASK_H, the history of YFS_TASK: its rows are tasks.
 */
public class YFS_Task_HDBHome extends YFCEntityDBHome<YFS_Task, YFS_Task> {

	private static final YFS_Task_HDBHome _instance = new YFS_Task_HDBHome();

	protected YFS_Task_HDBHome() {
		// The type parameters stay YFS_Task while the class passed is YFS_Task_H, so callers get
		// rows typed as tasks.
		super("YFS_TASK_H", YFS_Task_H.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Task_HDBHome getInstance() {
		return _instance;
	}
}
