/*
 * Keeps one YFCEntityDBHome for YFS_Work_Order, built with the name "YFS_WORK_ORDER", and hands it
 * out through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Work_Order;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_WORK_ORDER.
 */
public class YFS_Work_OrderDBHome extends YFCEntityDBHome<YFS_Work_Order, YFS_Work_Order> {

	/**
	 * Class initialization creates this object once for all callers.
	 */
	private static final YFS_Work_OrderDBHome _instance = new YFS_Work_OrderDBHome();

	protected YFS_Work_OrderDBHome() {
		super("YFS_WORK_ORDER", YFS_Work_Order.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Work_OrderDBHome getInstance() {
		return _instance;
	}
}
