/*
 * Hands the base home the YFS_DATA_SECURITY_GROUP table name and entity class and serves one
 * eagerly created home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Data_Security_Group;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_DATA_SECURITY_GROUP.
 */
public class YFS_Data_Security_GroupDBHome extends YFCEntityDBHome<YFS_Data_Security_Group, YFS_Data_Security_Group> {

	/**
	 * Set once during class initialization and never reassigned.
	 */
	private static final YFS_Data_Security_GroupDBHome _instance = new YFS_Data_Security_GroupDBHome();

	protected YFS_Data_Security_GroupDBHome() {
		super("YFS_DATA_SECURITY_GROUP", YFS_Data_Security_Group.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Data_Security_GroupDBHome getInstance() {
		// Same object on every call.
		return _instance;
	}
}
