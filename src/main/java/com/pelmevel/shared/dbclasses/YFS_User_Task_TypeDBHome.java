/*
 * Supplies the single YFCEntityDBHome for YFS_User_Task_Type, built with the name
 * "YFS_USER_TASK_TYPE" and reached through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_User_Task_Type;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_USER_TASK_TYPE.
 */
public class YFS_User_Task_TypeDBHome extends YFCEntityDBHome<YFS_User_Task_Type, YFS_User_Task_Type> {

	/**
	 * Class initialization runs this initializer once, so every caller shares this one object.
	 */
	private static final YFS_User_Task_TypeDBHome _instance = new YFS_User_Task_TypeDBHome();

	protected YFS_User_Task_TypeDBHome() {
		super("YFS_USER_TASK_TYPE", YFS_User_Task_Type.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_User_Task_TypeDBHome getInstance() {
		return _instance;
	}
}
