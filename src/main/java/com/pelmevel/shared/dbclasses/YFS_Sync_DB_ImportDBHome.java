/*
 * Connects YFS_SYNC_DB_IMPORT with the YFS_Sync_DB_Import class and gives callers one shared home
 * through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Sync_DB_Import;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SYNC_DB_IMPORT.
 */
public class YFS_Sync_DB_ImportDBHome extends YFCEntityDBHome<YFS_Sync_DB_Import, YFS_Sync_DB_Import> {

	private static final YFS_Sync_DB_ImportDBHome _instance = new YFS_Sync_DB_ImportDBHome();

	protected YFS_Sync_DB_ImportDBHome() {
		// Table name and row class go straight to the superclass constructor.
		super("YFS_SYNC_DB_IMPORT", YFS_Sync_DB_Import.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Sync_DB_ImportDBHome getInstance() {
		return _instance;
	}
}
