/*
 * Shares one eagerly built home for the YFS_PRINT_ADAPTER table through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Print_Adapter;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PRINT_ADAPTER.
 */
public class YFS_Print_AdapterDBHome extends YFCEntityDBHome<YFS_Print_Adapter, YFS_Print_Adapter> {

	private static final YFS_Print_AdapterDBHome _instance = new YFS_Print_AdapterDBHome();

	protected YFS_Print_AdapterDBHome() {
		// Table name and row class go to the base; YFS_Print_Adapter is used for both of its
		// generic slots.
		super("YFS_PRINT_ADAPTER", YFS_Print_Adapter.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Print_AdapterDBHome getInstance() {
		return _instance;
	}
}
