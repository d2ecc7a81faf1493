/*
 * Maps YFS_TASK_TYPE to the YFS_Task_Type class; YFS_Task_TypeDBCacheHome reads through this home
 * and registers with it as a cache change listener.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TASK_TYPE.
 */
public class YFS_Task_TypeDBHome extends YFCEntityDBHome<YFS_Task_Type, YFS_Task_Type> {

	private static final YFS_Task_TypeDBHome _instance = new YFS_Task_TypeDBHome();

	protected YFS_Task_TypeDBHome() {
		super("YFS_TASK_TYPE", YFS_Task_Type.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Task_TypeDBHome getInstance() {
		return _instance;
	}
}
