/*
 * Entity for one row of YFS_CHANGE_REQUEST_ASSIGNMENT that pairs a change request key with a user
 * ID.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Change_Request_AssignmentDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CHANGE_REQUEST_ASSIGNMENT.
 */
public class YFS_Change_Request_Assignment extends YFCEntity<YFS_Change_Request_Assignment> {

	public YFCEntityDBHome<YFS_Change_Request_Assignment, ?> getDBHomeInstance() {
		return YFS_Change_Request_AssignmentDBHome.getInstance();
	}

	/** CHANGE_REQUEST_KEY. */
	public String getChange_Request_Key() {
		// This value matches CHANGE_REQUEST_KEY on YFS_CHANGE_REQUEST, which names the request the
		// user is assigned to.
		return getString("CHANGE_REQUEST_KEY");
	}

	/** USER_ID. */
	public String getUser_ID() {
		return getString("USER_ID");
	}
}
