/*
 * Holds one shared home for the YFS_ORG_GROUP_OVERRIDE table, made once at class initialization
 * and handed out by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Org_Group_Override;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORG_GROUP_OVERRIDE.
 */
public class YFS_Org_Group_OverrideDBHome extends YFCEntityDBHome<YFS_Org_Group_Override, YFS_Org_Group_Override> {

	private static final YFS_Org_Group_OverrideDBHome _instance = new YFS_Org_Group_OverrideDBHome();

	protected YFS_Org_Group_OverrideDBHome() {
		// Binds this home to its table name and row class; YFS_Org_Group_Override fills both type
		// parameters of the base.
		super("YFS_ORG_GROUP_OVERRIDE", YFS_Org_Group_Override.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Org_Group_OverrideDBHome getInstance() {
		return _instance;
	}
}
