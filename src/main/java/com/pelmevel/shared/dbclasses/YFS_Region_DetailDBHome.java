/*
 * Keeps a single home for YFS_REGION_DETAIL rows, built during class initialization and shared
 * through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Region_Detail;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_REGION_DETAIL.
 */
public class YFS_Region_DetailDBHome extends YFCEntityDBHome<YFS_Region_Detail, YFS_Region_Detail> {

	private static final YFS_Region_DetailDBHome _instance = new YFS_Region_DetailDBHome();

	/**
	 * Protected, so outside code uses getInstance rather than building another home.
	 */
	protected YFS_Region_DetailDBHome() {
		super("YFS_REGION_DETAIL", YFS_Region_Detail.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Region_DetailDBHome getInstance() {
		return _instance;
	}
}
