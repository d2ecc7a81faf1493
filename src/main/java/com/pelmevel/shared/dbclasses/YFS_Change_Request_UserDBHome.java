/*
 * Single home for YFS_CHANGE_REQUEST_USER, tied to the YFS_Change_Request_User entity class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Change_Request_User;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CHANGE_REQUEST_USER.
 */
public class YFS_Change_Request_UserDBHome extends YFCEntityDBHome<YFS_Change_Request_User, YFS_Change_Request_User> {

	/**
	 * Made once at class initialization; every getInstance call returns this object.
	 */
	private static final YFS_Change_Request_UserDBHome _instance = new YFS_Change_Request_UserDBHome();

	protected YFS_Change_Request_UserDBHome() {
		super("YFS_CHANGE_REQUEST_USER", YFS_Change_Request_User.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Change_Request_UserDBHome getInstance() {
		return _instance;
	}
}
