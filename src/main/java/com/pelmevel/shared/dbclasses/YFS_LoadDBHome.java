/*
 * Maps the YFS_LOAD table to the YFS_Load row class and keeps one shared home object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_LOAD.
 */
public class YFS_LoadDBHome extends YFCEntityDBHome<YFS_Load, YFS_Load> {

	private static final YFS_LoadDBHome _instance = new YFS_LoadDBHome();

	protected YFS_LoadDBHome() {
		// Hands the table name and row class to YFCEntityDBHome.
		super("YFS_LOAD", YFS_Load.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_LoadDBHome getInstance() {
		return _instance;
	}
}
