/*
 * Pairs the YFS_NODE_NOTIFICATION_DOW table with the YFS_Node_Notification_Dow row class and hands
 * every caller the same home object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Node_Notification_Dow;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_NODE_NOTIFICATION_DOW.
 */
public class YFS_Node_Notification_DowDBHome extends YFCEntityDBHome<YFS_Node_Notification_Dow, YFS_Node_Notification_Dow> {

	/**
	 * Held in a static final field created during class initialization.
	 */
	private static final YFS_Node_Notification_DowDBHome _instance = new YFS_Node_Notification_DowDBHome();

	protected YFS_Node_Notification_DowDBHome() {
		super("YFS_NODE_NOTIFICATION_DOW", YFS_Node_Notification_Dow.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Node_Notification_DowDBHome getInstance() {
		return _instance;
	}
}
