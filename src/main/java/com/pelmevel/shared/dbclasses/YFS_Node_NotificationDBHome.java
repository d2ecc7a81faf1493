/*
 * Connects the YFS_NODE_NOTIFICATION table with the YFS_Node_Notification row class and shares one
 * home object built at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Node_Notification;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_NODE_NOTIFICATION.
 */
public class YFS_Node_NotificationDBHome extends YFCEntityDBHome<YFS_Node_Notification, YFS_Node_Notification> {

	private static final YFS_Node_NotificationDBHome _instance = new YFS_Node_NotificationDBHome();

	protected YFS_Node_NotificationDBHome() {
		// Registers the table name and row class with the base home.
		super("YFS_NODE_NOTIFICATION", YFS_Node_Notification.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Node_NotificationDBHome getInstance() {
		return _instance;
	}
}
