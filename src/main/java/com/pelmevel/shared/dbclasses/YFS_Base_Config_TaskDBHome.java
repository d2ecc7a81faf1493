/*
 * Holds the one home for YFS_BASE_CONFIG_TASK, whose table name and YFS_Base_Config_Task class go
 * to the superclass constructor.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Base_Config_Task;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_BASE_CONFIG_TASK.
 */
public class YFS_Base_Config_TaskDBHome extends YFCEntityDBHome<YFS_Base_Config_Task, YFS_Base_Config_Task> {

	private static final YFS_Base_Config_TaskDBHome _instance = new YFS_Base_Config_TaskDBHome();

	protected YFS_Base_Config_TaskDBHome() {
		super("YFS_BASE_CONFIG_TASK", YFS_Base_Config_Task.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Base_Config_TaskDBHome getInstance() {
		// Returns the object created at class initialization.
		return _instance;
	}
}
