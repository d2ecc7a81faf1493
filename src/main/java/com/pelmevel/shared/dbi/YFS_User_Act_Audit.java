/*
 * Wraps one YFS_USER_ACT_AUDIT row as a read-only view: the class adds getters for USER_ID,
 * LOGIN_TIME and LOGOUT_TYPE but no setters.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_User_Act_AuditDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_USER_ACT_AUDIT.
 */
public class YFS_User_Act_Audit extends YFCEntity<YFS_User_Act_Audit> {

	public YFCEntityDBHome<YFS_User_Act_Audit, ?> getDBHomeInstance() {
		return YFS_User_Act_AuditDBHome.getInstance();
	}

	/** USER_ID. */
	public String getUser_Id() {
		return getString("USER_ID");
	}

	/** LOGIN_TIME. */
	public YTimestamp getLogin_Time() {
		// Read through getTimestamp as a YTimestamp, unlike the String columns beside it.
		return getTimestamp("LOGIN_TIME");
	}

	/** LOGOUT_TYPE. */
	public String getLogout_Type() {
		return getString("LOGOUT_TYPE");
	}
}
