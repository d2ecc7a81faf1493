/*
 * One shared home for YFS_REGION_LEVEL, bound to the YFS_Region_Level class and returned by
 * getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Region_Level;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_REGION_LEVEL.
 */
public class YFS_Region_LevelDBHome extends YFCEntityDBHome<YFS_Region_Level, YFS_Region_Level> {

	/**
	 * Final and eager, so no lazy check is needed when it is fetched.
	 */
	private static final YFS_Region_LevelDBHome _instance = new YFS_Region_LevelDBHome();

	protected YFS_Region_LevelDBHome() {
		super("YFS_REGION_LEVEL", YFS_Region_Level.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Region_LevelDBHome getInstance() {
		return _instance;
	}
}
