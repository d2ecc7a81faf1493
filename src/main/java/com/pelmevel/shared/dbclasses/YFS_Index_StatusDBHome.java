/*
 * Supplies the YFS_INDEX_STATUS table and its entity class to the base home and exposes one shared
 * home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Index_Status;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INDEX_STATUS.
 */
public class YFS_Index_StatusDBHome extends YFCEntityDBHome<YFS_Index_Status, YFS_Index_Status> {

	private static final YFS_Index_StatusDBHome _instance = new YFS_Index_StatusDBHome();

	protected YFS_Index_StatusDBHome() {
		// Passes the table name and class unchanged to the base.
		super("YFS_INDEX_STATUS", YFS_Index_Status.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Index_StatusDBHome getInstance() {
		return _instance;
	}
}
