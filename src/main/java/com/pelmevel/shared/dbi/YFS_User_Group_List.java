package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_User_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Group_ListDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_USER_GROUP_LIST.
 */
public class YFS_User_Group_List extends YFCEntity<YFS_User_Group_List> {

	public YFCEntityDBHome<YFS_User_Group_List, ?> getDBHomeInstance() {
		return YFS_User_Group_ListDBHome.getInstance();
	}

	/** USER_GROUP_LIST_KEY. */
	public String getUser_Group_List_Key() {
		return getString("USER_GROUP_LIST_KEY");
	}

	/**
	 * The user this row puts in the group, or null.
	 */
	public YFS_User getUser() {
		// The user is selected again on every call. The result is not cached on the row.
		return YFS_UserDBHome.getInstance().selectWithPK(getDBContext(), getString("USER_KEY"));
	}

	/** IS_PRIMARY. */
	public String getIs_Primary() {
		return getString("IS_PRIMARY");
	}

	/**
	 * The group this row puts the user in, or null.
	 */
	public YFS_User_Group getUserGroup() {
		// The group is selected again on every call. The result is not cached on the row.
		return YFS_User_GroupDBHome.getInstance().selectWithPK(getDBContext(), getString("USERGROUP_KEY"));
	}

	/** USERGROUP_KEY. */
	public String getUsergroup_Key() {
		// This returns the same column that getUserGroup selects by.
		return getString("USERGROUP_KEY");
	}
}
