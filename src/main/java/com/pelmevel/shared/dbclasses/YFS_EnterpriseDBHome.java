/*
 * Supplies the YFS_ENTERPRISE table and its entity class to the base home and exposes one shared
 * home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Enterprise;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ENTERPRISE.
 */
public class YFS_EnterpriseDBHome extends YFCEntityDBHome<YFS_Enterprise, YFS_Enterprise> {

	private static final YFS_EnterpriseDBHome _instance = new YFS_EnterpriseDBHome();

	protected YFS_EnterpriseDBHome() {
		super("YFS_ENTERPRISE", YFS_Enterprise.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_EnterpriseDBHome getInstance() {
		// Returns the object created at class load.
		return _instance;
	}
}
