/*
 * Wraps a YFS_BASE_ACTIVITY_GROUP row and exposes only the group's color column, read as text
 * through the inherited accessor, with the home singleton identifying the table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Base_Activity_GroupDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_BASE_ACTIVITY_GROUP.
 */
public class YFS_Base_Activity_Group extends YFCEntity<YFS_Base_Activity_Group> {

	public YFCEntityDBHome<YFS_Base_Activity_Group, ?> getDBHomeInstance() {
		return YFS_Base_Activity_GroupDBHome.getInstance();
	}

	/** BASE_ACTIVITY_GROUP_COLOR. */
	public String getBase_Activity_Group_Color() {
		return getString("BASE_ACTIVITY_GROUP_COLOR");
	}
}
