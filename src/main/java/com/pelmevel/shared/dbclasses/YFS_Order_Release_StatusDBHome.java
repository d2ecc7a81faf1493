/*
 * Pairs the YFS_ORDER_RELEASE_STATUS table with the YFS_Order_Release_Status row class and hands
 * every caller one home created at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Release_Status;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_RELEASE_STATUS.
 */
public class YFS_Order_Release_StatusDBHome extends YFCEntityDBHome<YFS_Order_Release_Status, YFS_Order_Release_Status> {

	private static final YFS_Order_Release_StatusDBHome _instance = new YFS_Order_Release_StatusDBHome();

	protected YFS_Order_Release_StatusDBHome() {
		// The table name string passed here must match the database table, since this home names
		// its table nowhere else.
		super("YFS_ORDER_RELEASE_STATUS", YFS_Order_Release_Status.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_Release_StatusDBHome getInstance() {
		return _instance;
	}
}
