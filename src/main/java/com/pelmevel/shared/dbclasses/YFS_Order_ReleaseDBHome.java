/*
 * Connects the YFS_ORDER_RELEASE table with the YFS_Order_Release row class and shares one home
 * object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_RELEASE.
 */
public class YFS_Order_ReleaseDBHome extends YFCEntityDBHome<YFS_Order_Release, YFS_Order_Release> {

	/**
	 * Built once when the class initializes and returned by getInstance.
	 */
	private static final YFS_Order_ReleaseDBHome _instance = new YFS_Order_ReleaseDBHome();

	protected YFS_Order_ReleaseDBHome() {
		super("YFS_ORDER_RELEASE", YFS_Order_Release.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_ReleaseDBHome getInstance() {
		return _instance;
	}
}
