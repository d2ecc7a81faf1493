/*
 * Entity for one row of YFS_CHANGE_REQUEST_USER that links a user ID to both a change project key
 * and a change request key.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Change_Request_UserDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CHANGE_REQUEST_USER.
 */
public class YFS_Change_Request_User extends YFCEntity<YFS_Change_Request_User> {

	public YFCEntityDBHome<YFS_Change_Request_User, ?> getDBHomeInstance() {
		return YFS_Change_Request_UserDBHome.getInstance();
	}

	/** USER_ID. */
	public String getUser_ID() {
		return getString("USER_ID");
	}

	/** CHANGE_PROJECT_KEY. */
	public String getChange_Project_Key() {
		// This row carries the project key as well as the request key, so it can be matched by
		// project without reading the request.
		return getString("CHANGE_PROJECT_KEY");
	}

	/** CHANGE_REQUEST_KEY. */
	public String getChange_Request_Key() {
		return getString("CHANGE_REQUEST_KEY");
	}
}
