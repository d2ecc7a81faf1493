/*
 * Links YFS_APPROVAL_GROUP rows to their home singleton and defines no column accessors of its
 * own.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Approval_GroupDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_APPROVAL_GROUP.
 */
public class YFS_Approval_Group extends YFCEntity<YFS_Approval_Group> {

	public YFCEntityDBHome<YFS_Approval_Group, ?> getDBHomeInstance() {
		return YFS_Approval_GroupDBHome.getInstance();
	}
}
