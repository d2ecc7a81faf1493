/*
 * One eagerly built home for the YFS_REGION_USAGE table, returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Region_Usage;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_REGION_USAGE.
 */
public class YFS_Region_UsageDBHome extends YFCEntityDBHome<YFS_Region_Usage, YFS_Region_Usage> {

	private static final YFS_Region_UsageDBHome _instance = new YFS_Region_UsageDBHome();

	/**
	 * Protected, so classes outside the package and its subclasses go through getInstance.
	 */
	protected YFS_Region_UsageDBHome() {
		super("YFS_REGION_USAGE", YFS_Region_Usage.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Region_UsageDBHome getInstance() {
		return _instance;
	}
}
