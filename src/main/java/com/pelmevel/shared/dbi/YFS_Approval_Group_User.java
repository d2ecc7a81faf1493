/*
 * Connects YFS_APPROVAL_GROUP_USER rows to their home singleton; no typed column accessors are
 * added beyond those the base entity supplies.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Approval_Group_UserDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_APPROVAL_GROUP_USER.
 */
public class YFS_Approval_Group_User extends YFCEntity<YFS_Approval_Group_User> {

	public YFCEntityDBHome<YFS_Approval_Group_User, ?> getDBHomeInstance() {
		return YFS_Approval_Group_UserDBHome.getInstance();
	}
}
