/*
 * Ties the YFS_USER_ACTIVITY table to the YFS_User_Activity class and offers a single shared home
 * via getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_User_Activity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_USER_ACTIVITY.
 */
public class YFS_User_ActivityDBHome extends YFCEntityDBHome<YFS_User_Activity, YFS_User_Activity> {

	private static final YFS_User_ActivityDBHome _instance = new YFS_User_ActivityDBHome();

	protected YFS_User_ActivityDBHome() {
		super("YFS_USER_ACTIVITY", YFS_User_Activity.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_User_ActivityDBHome getInstance() {
		// Returns the same object each time.
		return _instance;
	}
}
