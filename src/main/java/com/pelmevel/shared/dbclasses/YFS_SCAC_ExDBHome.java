/*
 * One shared home for the YFS_SCAC_EX table, built eagerly and returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_SCAC_Ex;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SCAC_EX.
 */
public class YFS_SCAC_ExDBHome extends YFCEntityDBHome<YFS_SCAC_Ex, YFS_SCAC_Ex> {

	private static final YFS_SCAC_ExDBHome _instance = new YFS_SCAC_ExDBHome();

	protected YFS_SCAC_ExDBHome() {
		// Gives the base the table name and row class; YFS_SCAC_Ex fills both type parameters.
		super("YFS_SCAC_EX", YFS_SCAC_Ex.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_SCAC_ExDBHome getInstance() {
		return _instance;
	}
}
