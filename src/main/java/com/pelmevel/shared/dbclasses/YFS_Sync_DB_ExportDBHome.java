/*
 * Ties the YFS_SYNC_DB_EXPORT table to the YFS_Sync_DB_Export entity class and offers one shared
 * home via getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Sync_DB_Export;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SYNC_DB_EXPORT.
 */
public class YFS_Sync_DB_ExportDBHome extends YFCEntityDBHome<YFS_Sync_DB_Export, YFS_Sync_DB_Export> {

	/**
	 * One object per class loader, created when the class is initialized.
	 */
	private static final YFS_Sync_DB_ExportDBHome _instance = new YFS_Sync_DB_ExportDBHome();

	protected YFS_Sync_DB_ExportDBHome() {
		super("YFS_SYNC_DB_EXPORT", YFS_Sync_DB_Export.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Sync_DB_ExportDBHome getInstance() {
		return _instance;
	}
}
