/*
 * Entity for one row of YFS_CHANGE_PROJECT_APPROVER that reads the project key and the approving
 * user.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Change_Project_ApproverDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CHANGE_PROJECT_APPROVER.
 */
public class YFS_Change_Project_Approver extends YFCEntity<YFS_Change_Project_Approver> {

	public YFCEntityDBHome<YFS_Change_Project_Approver, ?> getDBHomeInstance() {
		return YFS_Change_Project_ApproverDBHome.getInstance();
	}

	/** CHANGE_PROJECT_KEY. */
	public String getChange_Project_Key() {
		// YFS_Change_Project finds its approvers by matching this column against its own key.
		return getString("CHANGE_PROJECT_KEY");
	}

	/** USER_ID. */
	public String getUser_ID() {
		return getString("USER_ID");
	}
}
