/*
 * Wraps one YFS_USER_DELEGATE row, linking a user to a delegate user, with IS_PRIMARY as its one
 * settable column.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_User_DelegateDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_USER_DELEGATE.
 */
public class YFS_User_Delegate extends YFCEntity<YFS_User_Delegate> {

	public YFCEntityDBHome<YFS_User_Delegate, ?> getDBHomeInstance() {
		return YFS_User_DelegateDBHome.getInstance();
	}

	/** USER_KEY. */
	public String getUser_Key() {
		// YFS_User.getUserDelegateList finds a user's delegates by matching this column to the
		// user's USER_KEY.
		return getString("USER_KEY");
	}

	/** DELEGATE_USER_KEY. */
	public String getDelegate_User_Key() {
		return getString("DELEGATE_USER_KEY");
	}

	/** IS_PRIMARY. */
	public String getIs_Primary() {
		return getString("IS_PRIMARY");
	}

	/** Sets IS_PRIMARY. */
	public void setIs_Primary(String value) {
		// The flag is stored as given, with no check of its value here.
		setColumnValue("IS_PRIMARY", value);
	}
}
