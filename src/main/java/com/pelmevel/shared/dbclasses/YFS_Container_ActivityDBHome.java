/*
 * Binds the YFS_CONTAINER_ACTIVITY table to its entity class through the base home and serves one
 * home created at class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Container_Activity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CONTAINER_ACTIVITY.
 */
public class YFS_Container_ActivityDBHome extends YFCEntityDBHome<YFS_Container_Activity, YFS_Container_Activity> {

	/**
	 * Static final, so it cannot be reassigned after initialization.
	 */
	private static final YFS_Container_ActivityDBHome _instance = new YFS_Container_ActivityDBHome();

	protected YFS_Container_ActivityDBHome() {
		super("YFS_CONTAINER_ACTIVITY", YFS_Container_Activity.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Container_ActivityDBHome getInstance() {
		return _instance;
	}
}
