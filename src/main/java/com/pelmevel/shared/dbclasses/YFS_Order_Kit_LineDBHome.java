/*
 * Associates the YFS_ORDER_KIT_LINE table with the YFS_Order_Kit_Line row class and shares one
 * home made at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Kit_Line;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_KIT_LINE.
 */
public class YFS_Order_Kit_LineDBHome extends YFCEntityDBHome<YFS_Order_Kit_Line, YFS_Order_Kit_Line> {

	/**
	 * Held in a static final field, so every caller receives this same object.
	 */
	private static final YFS_Order_Kit_LineDBHome _instance = new YFS_Order_Kit_LineDBHome();

	protected YFS_Order_Kit_LineDBHome() {
		super("YFS_ORDER_KIT_LINE", YFS_Order_Kit_Line.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_Kit_LineDBHome getInstance() {
		return _instance;
	}
}
