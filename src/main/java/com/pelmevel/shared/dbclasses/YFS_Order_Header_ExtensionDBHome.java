/*
 * Maps the YFS_ORDER_HEADER_EXTENSION table to the YFS_Order_Header_Extension row class and keeps
 * one home object created when the class loads.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Header_Extension;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_HEADER_EXTENSION.
 */
public class YFS_Order_Header_ExtensionDBHome extends YFCEntityDBHome<YFS_Order_Header_Extension, YFS_Order_Header_Extension> {

	private static final YFS_Order_Header_ExtensionDBHome _instance = new YFS_Order_Header_ExtensionDBHome();

	protected YFS_Order_Header_ExtensionDBHome() {
		// Passes the table name and row class up so the inherited operations know their target.
		super("YFS_ORDER_HEADER_EXTENSION", YFS_Order_Header_Extension.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_Header_ExtensionDBHome getInstance() {
		return _instance;
	}
}
