/*
 * Binds the table name YFS_ACTIVITY to the entity class YFS_Activity in one shared home, which
 * getInstance returns.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Activity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ACTIVITY.
 */
public class YFS_ActivityDBHome extends YFCEntityDBHome<YFS_Activity, YFS_Activity> {

	private static final YFS_ActivityDBHome _instance = new YFS_ActivityDBHome();

	protected YFS_ActivityDBHome() {
		super("YFS_ACTIVITY", YFS_Activity.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_ActivityDBHome getInstance() {
		// Every call returns this same object, so all callers share one home.
		return _instance;
	}
}
