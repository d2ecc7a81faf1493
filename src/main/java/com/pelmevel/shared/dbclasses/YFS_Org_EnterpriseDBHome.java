/*
 * Associates the YFS_ORG_ENTERPRISE table with the YFS_Org_Enterprise row class and offers one
 * shared home through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Org_Enterprise;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORG_ENTERPRISE.
 */
public class YFS_Org_EnterpriseDBHome extends YFCEntityDBHome<YFS_Org_Enterprise, YFS_Org_Enterprise> {

	/**
	 * Created at class initialization and held in a static final field, so it is never replaced.
	 */
	private static final YFS_Org_EnterpriseDBHome _instance = new YFS_Org_EnterpriseDBHome();

	protected YFS_Org_EnterpriseDBHome() {
		super("YFS_ORG_ENTERPRISE", YFS_Org_Enterprise.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Org_EnterpriseDBHome getInstance() {
		return _instance;
	}
}
