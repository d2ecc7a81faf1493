/*
 * One home for the YFS_RECEIPT_LINE table, made once and handed out by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Receipt_Line;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_RECEIPT_LINE.
 */
public class YFS_Receipt_LineDBHome extends YFCEntityDBHome<YFS_Receipt_Line, YFS_Receipt_Line> {

	private static final YFS_Receipt_LineDBHome _instance = new YFS_Receipt_LineDBHome();

	protected YFS_Receipt_LineDBHome() {
		// Passes the table name and row class; YFS_Receipt_Line fills both type parameters of the
		// base.
		super("YFS_RECEIPT_LINE", YFS_Receipt_Line.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Receipt_LineDBHome getInstance() {
		return _instance;
	}
}
