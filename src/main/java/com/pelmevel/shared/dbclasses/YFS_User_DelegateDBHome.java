/*
 * Maps YFS_USER_DELEGATE to the YFS_User_Delegate entity class and shares one home object through
 * getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_User_Delegate;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_USER_DELEGATE.
 */
public class YFS_User_DelegateDBHome extends YFCEntityDBHome<YFS_User_Delegate, YFS_User_Delegate> {

	private static final YFS_User_DelegateDBHome _instance = new YFS_User_DelegateDBHome();

	protected YFS_User_DelegateDBHome() {
		// Unlike YFS_UserDBHome, this passes the dbi class itself as the row class.
		super("YFS_USER_DELEGATE", YFS_User_Delegate.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_User_DelegateDBHome getInstance() {
		return _instance;
	}
}
