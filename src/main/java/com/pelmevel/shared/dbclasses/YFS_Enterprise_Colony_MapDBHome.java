/*
 * Binds the YFS_ENTERPRISE_COLONY_MAP table to its entity class in the base home and serves a
 * single home created at class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Enterprise_Colony_Map;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ENTERPRISE_COLONY_MAP.
 */
public class YFS_Enterprise_Colony_MapDBHome extends YFCEntityDBHome<YFS_Enterprise_Colony_Map, YFS_Enterprise_Colony_Map> {

	private static final YFS_Enterprise_Colony_MapDBHome _instance = new YFS_Enterprise_Colony_MapDBHome();

	protected YFS_Enterprise_Colony_MapDBHome() {
		// The table name and class are forwarded unchanged.
		super("YFS_ENTERPRISE_COLONY_MAP", YFS_Enterprise_Colony_Map.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Enterprise_Colony_MapDBHome getInstance() {
		return _instance;
	}
}
