/*
 * Ties the YFS_INV_AVAIL_SAFETY_FACTOR table to the YFS_Inv_Avail_Safety_Factor row class and
 * exposes one shared home built at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inv_Avail_Safety_Factor;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INV_AVAIL_SAFETY_FACTOR.
 */
public class YFS_Inv_Avail_Safety_FactorDBHome extends YFCEntityDBHome<YFS_Inv_Avail_Safety_Factor, YFS_Inv_Avail_Safety_Factor> {

	private static final YFS_Inv_Avail_Safety_FactorDBHome _instance = new YFS_Inv_Avail_Safety_FactorDBHome();

	protected YFS_Inv_Avail_Safety_FactorDBHome() {
		// Hands the table name and row class to YFCEntityDBHome, which keeps them for its
		// inherited operations.
		super("YFS_INV_AVAIL_SAFETY_FACTOR", YFS_Inv_Avail_Safety_Factor.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inv_Avail_Safety_FactorDBHome getInstance() {
		return _instance;
	}
}
