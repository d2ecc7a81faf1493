/*
 * Wraps one YFS_USER_GROUP row, exposing its key and its ID as Strings.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_User_GroupDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_USER_GROUP.
 */
public class YFS_User_Group extends YFCEntity<YFS_User_Group> {

	public YFCEntityDBHome<YFS_User_Group, ?> getDBHomeInstance() {
		return YFS_User_GroupDBHome.getInstance();
	}

	/** USERGROUP_KEY. */
	public String getUsergroup_Key() {
		// YFS_User.hasPermission joins on this key through YFS_USER_GROUP_LIST to find a user's
		// resource permissions.
		return getString("USERGROUP_KEY");
	}

	/** USERGROUP_ID. */
	public String getUsergroup_Id() {
		return getString("USERGROUP_ID");
	}
}
