/*
 * Binds the table name YFS_APPROVAL_GROUP to the entity class YFS_Approval_Group in a single home,
 * which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Approval_Group;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_APPROVAL_GROUP.
 */
public class YFS_Approval_GroupDBHome extends YFCEntityDBHome<YFS_Approval_Group, YFS_Approval_Group> {

	private static final YFS_Approval_GroupDBHome _instance = new YFS_Approval_GroupDBHome();

	protected YFS_Approval_GroupDBHome() {
		// Passes the table name and its entity class to YFCEntityDBHome; this class adds no other
		// behaviour.
		super("YFS_APPROVAL_GROUP", YFS_Approval_Group.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Approval_GroupDBHome getInstance() {
		return _instance;
	}
}
