/*
 * Holds one home for the YFS_RES_POOL_CAPCTY_CONSMPTN table, built once when the class initializes
 * and handed out by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Res_Pool_Capcty_Consmptn;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_RES_POOL_CAPCTY_CONSMPTN.
 */
public class YFS_Res_Pool_Capcty_ConsmptnDBHome extends YFCEntityDBHome<YFS_Res_Pool_Capcty_Consmptn, YFS_Res_Pool_Capcty_Consmptn> {

	private static final YFS_Res_Pool_Capcty_ConsmptnDBHome _instance = new YFS_Res_Pool_Capcty_ConsmptnDBHome();

	protected YFS_Res_Pool_Capcty_ConsmptnDBHome() {
		// Passes the table name and row class; the base takes that same class for both type
		// parameters.
		super("YFS_RES_POOL_CAPCTY_CONSMPTN", YFS_Res_Pool_Capcty_Consmptn.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Res_Pool_Capcty_ConsmptnDBHome getInstance() {
		return _instance;
	}
}
