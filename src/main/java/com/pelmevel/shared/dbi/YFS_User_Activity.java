/*
 * Wraps one YFS_USER_ACTIVITY row, which YFS_User.isLoggedIn counts to decide whether a user is
 * logged in. A caller makes a row with newInstance, then fills USER_ID, ORGANIZATION_CODE,
 * TASK_AVAILABILITY and LOGIN_TIME through the setters; USER_ACTIVITY_KEY has only a getter here.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_User_ActivityDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_USER_ACTIVITY.
 */
public class YFS_User_Activity extends YFCEntity<YFS_User_Activity> {

	public YFCEntityDBHome<YFS_User_Activity, ?> getDBHomeInstance() {
		return YFS_User_ActivityDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_User_Activity newInstance(YFCDBContext ctx) {
		// Delegates to the home's newEntityInstance with ctx; no columns are set here, so callers
		// fill them through the setters below.
		return YFS_User_ActivityDBHome.getInstance().newEntityInstance(ctx);
	}

	/** USER_ACTIVITY_KEY. */
	public String getUser_Activity_Key() {
		return getString("USER_ACTIVITY_KEY");
	}

	/** USER_ID. */
	public String getUser_Id() {
		return getString("USER_ID");
	}

	/** Sets USER_ID. */
	public void setUser_Id(String value) {
		// The value should be the user's LOGINID, not USER_KEY: YFS_User.isLoggedIn matches
		// USER_ID against getLoginid(), so any row with that value makes the user count as logged
		// in.
		setColumnValue("USER_ID", value);
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** Sets ORGANIZATION_CODE. */
	public void setOrganization_Code(String value) {
		setColumnValue("ORGANIZATION_CODE", value);
	}

	/** TASK_AVAILABILITY. */
	public String getTask_Availability() {
		return getString("TASK_AVAILABILITY");
	}

	/** Sets TASK_AVAILABILITY. */
	public void setTask_Availability(String value) {
		setColumnValue("TASK_AVAILABILITY", value);
	}

	/** LOGIN_TIME. */
	public YTimestamp getLogin_Time() {
		return getTimestamp("LOGIN_TIME");
	}

	/** Sets LOGIN_TIME. */
	public void setLogin_Time(YTimestamp value) {
		setColumnValue("LOGIN_TIME", value);
	}
}
