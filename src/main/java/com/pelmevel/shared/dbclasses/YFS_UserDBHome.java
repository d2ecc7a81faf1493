/*
 * Maps the YFS_USER table to a row class and shares one home object via getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_USER.
 */
public class YFS_UserDBHome extends YFCEntityDBHome<YFS_User, YFS_User> {

	private static final YFS_UserDBHome _instance = new YFS_UserDBHome();

	protected YFS_UserDBHome() {
		// Passes YFS_UserImpl from ycp.customdb, not the dbi YFS_User, as the row class.
		super("YFS_USER", com.pelmevel.ycp.customdb.YFS_UserImpl.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_UserDBHome getInstance() {
		return _instance;
	}
}
