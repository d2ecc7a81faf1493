package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Region;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_REGION.
 */
public class YFS_RegionDBHome extends YFCEntityDBHome<YFS_Region, YFS_Region> {

	private static final YFS_RegionDBHome _instance = new YFS_RegionDBHome();

	protected YFS_RegionDBHome() {
		super("YFS_REGION", YFS_Region.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_RegionDBHome getInstance() {
		return _instance;
	}
}
