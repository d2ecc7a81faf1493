/*
 * Single home for YFS_PLANNED_TASK rows, built eagerly and shared through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Planned_Task;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PLANNED_TASK.
 */
public class YFS_Planned_TaskDBHome extends YFCEntityDBHome<YFS_Planned_Task, YFS_Planned_Task> {

	/**
	 * Static final field: set once when the class initializes, never reassigned.
	 */
	private static final YFS_Planned_TaskDBHome _instance = new YFS_Planned_TaskDBHome();

	protected YFS_Planned_TaskDBHome() {
		super("YFS_PLANNED_TASK", YFS_Planned_Task.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Planned_TaskDBHome getInstance() {
		return _instance;
	}
}
