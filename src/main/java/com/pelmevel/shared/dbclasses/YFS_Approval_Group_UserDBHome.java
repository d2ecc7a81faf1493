/*
 * Binds the table name YFS_APPROVAL_GROUP_USER to the entity class YFS_Approval_Group_User in a
 * single home, which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Approval_Group_User;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_APPROVAL_GROUP_USER.
 */
public class YFS_Approval_Group_UserDBHome extends YFCEntityDBHome<YFS_Approval_Group_User, YFS_Approval_Group_User> {

	/**
	 * Created once, when the class is initialized, so it exists before any getInstance call can
	 * return it.
	 */
	private static final YFS_Approval_Group_UserDBHome _instance = new YFS_Approval_Group_UserDBHome();

	protected YFS_Approval_Group_UserDBHome() {
		super("YFS_APPROVAL_GROUP_USER", YFS_Approval_Group_User.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Approval_Group_UserDBHome getInstance() {
		return _instance;
	}
}
