/*
 * Associates the YFS_MANIFEST table with the YFS_Manifest row class and shares one home object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Manifest;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_MANIFEST.
 */
public class YFS_ManifestDBHome extends YFCEntityDBHome<YFS_Manifest, YFS_Manifest> {

	private static final YFS_ManifestDBHome _instance = new YFS_ManifestDBHome();

	protected YFS_ManifestDBHome() {
		// Passes the table name and row class up for the inherited operations.
		super("YFS_MANIFEST", YFS_Manifest.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_ManifestDBHome getInstance() {
		return _instance;
	}
}
