/*
 * Provides one shared home for YFS_RECEIPT_HEADER, tied to the YFS_Receipt_Header class and built
 * eagerly.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Receipt_Header;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_RECEIPT_HEADER.
 */
public class YFS_Receipt_HeaderDBHome extends YFCEntityDBHome<YFS_Receipt_Header, YFS_Receipt_Header> {

	/**
	 * Static final: set before the first getInstance call and never changed.
	 */
	private static final YFS_Receipt_HeaderDBHome _instance = new YFS_Receipt_HeaderDBHome();

	protected YFS_Receipt_HeaderDBHome() {
		super("YFS_RECEIPT_HEADER", YFS_Receipt_Header.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Receipt_HeaderDBHome getInstance() {
		return _instance;
	}
}
