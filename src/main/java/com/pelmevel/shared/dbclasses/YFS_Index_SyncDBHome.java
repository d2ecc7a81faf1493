/*
 * Binds the YFS_INDEX_SYNC table to its entity class via the base home and serves one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Index_Sync;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INDEX_SYNC.
 */
public class YFS_Index_SyncDBHome extends YFCEntityDBHome<YFS_Index_Sync, YFS_Index_Sync> {

	private static final YFS_Index_SyncDBHome _instance = new YFS_Index_SyncDBHome();

	protected YFS_Index_SyncDBHome() {
		super("YFS_INDEX_SYNC", YFS_Index_Sync.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Index_SyncDBHome getInstance() {
		// Returns the object created at class initialization.
		return _instance;
	}
}
