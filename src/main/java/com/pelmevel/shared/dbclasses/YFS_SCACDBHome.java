/*
 * One home for YFS_SCAC rows, made once and returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_SCAC;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SCAC.
 */
public class YFS_SCACDBHome extends YFCEntityDBHome<YFS_SCAC, YFS_SCAC> {

	private static final YFS_SCACDBHome _instance = new YFS_SCACDBHome();

	protected YFS_SCACDBHome() {
		// Passes the table name and the YFS_SCAC class to the base, for both of its type
		// parameters.
		super("YFS_SCAC", YFS_SCAC.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_SCACDBHome getInstance() {
		return _instance;
	}
}
