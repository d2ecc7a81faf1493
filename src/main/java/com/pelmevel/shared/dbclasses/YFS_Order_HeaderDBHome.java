/*
 * Links the YFS_ORDER_HEADER table to the YFS_Order_Header row class and serves one shared home
 * through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_HEADER.
 */
public class YFS_Order_HeaderDBHome extends YFCEntityDBHome<YFS_Order_Header, YFS_Order_Header> {

	/**
	 * Built during class initialization, before any getInstance call.
	 */
	private static final YFS_Order_HeaderDBHome _instance = new YFS_Order_HeaderDBHome();

	protected YFS_Order_HeaderDBHome() {
		super("YFS_ORDER_HEADER", YFS_Order_Header.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_HeaderDBHome getInstance() {
		return _instance;
	}
}
