/*
 * Ties the YFS_ORDER_LINE_TYPE table to the YFS_Order_Line_Type row class and exposes one shared
 * home to callers.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Line_Type;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_LINE_TYPE.
 */
public class YFS_Order_Line_TypeDBHome extends YFCEntityDBHome<YFS_Order_Line_Type, YFS_Order_Line_Type> {

	private static final YFS_Order_Line_TypeDBHome _instance = new YFS_Order_Line_TypeDBHome();

	protected YFS_Order_Line_TypeDBHome() {
		// Hands the table name and row class to the base home's inherited methods.
		super("YFS_ORDER_LINE_TYPE", YFS_Order_Line_Type.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_Line_TypeDBHome getInstance() {
		return _instance;
	}
}
