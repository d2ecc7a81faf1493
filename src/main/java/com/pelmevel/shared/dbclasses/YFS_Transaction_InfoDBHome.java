/*
 * Maps YFS_TRANSACTION_INFO to the YFS_Transaction_Info entity class and shares a single home
 * object through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Transaction_Info;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TRANSACTION_INFO.
 */
public class YFS_Transaction_InfoDBHome extends YFCEntityDBHome<YFS_Transaction_Info, YFS_Transaction_Info> {

	private static final YFS_Transaction_InfoDBHome _instance = new YFS_Transaction_InfoDBHome();

	protected YFS_Transaction_InfoDBHome() {
		// Unlike some neighbouring homes, this passes the dbi class itself, not a customdb
		// implementation.
		super("YFS_TRANSACTION_INFO", YFS_Transaction_Info.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Transaction_InfoDBHome getInstance() {
		return _instance;
	}
}
