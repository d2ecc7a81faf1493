/*
 * Binds the YFS_ORDER_LINE table to the YFS_Order_Line row class and provides one shared home
 * object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_LINE.
 */
public class YFS_Order_LineDBHome extends YFCEntityDBHome<YFS_Order_Line, YFS_Order_Line> {

	private static final YFS_Order_LineDBHome _instance = new YFS_Order_LineDBHome();

	protected YFS_Order_LineDBHome() {
		// Gives YFCEntityDBHome the table name and row class it works with.
		super("YFS_ORDER_LINE", YFS_Order_Line.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_LineDBHome getInstance() {
		return _instance;
	}
}
