/*
 * Single shared home for YFS_BASE_ACTIVITY_GROUP, handing the table name and
 * YFS_Base_Activity_Group class to the superclass when the class initializes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Base_Activity_Group;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_BASE_ACTIVITY_GROUP.
 */
public class YFS_Base_Activity_GroupDBHome extends YFCEntityDBHome<YFS_Base_Activity_Group, YFS_Base_Activity_Group> {

	private static final YFS_Base_Activity_GroupDBHome _instance = new YFS_Base_Activity_GroupDBHome();

	protected YFS_Base_Activity_GroupDBHome() {
		super("YFS_BASE_ACTIVITY_GROUP", YFS_Base_Activity_Group.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Base_Activity_GroupDBHome getInstance() {
		// Every call yields the same object.
		return _instance;
	}
}
