package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Change_RequestDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CHANGE_REQUEST.
 */
public class YFS_Change_Request extends YFCEntity<YFS_Change_Request> {

	/**
	 * The home of YFS_CHANGE_REQUEST, which YFS_Change_Project lists by project key.
	 */
	public YFCEntityDBHome<YFS_Change_Request, ?> getDBHomeInstance() {
		return YFS_Change_RequestDBHome.getInstance();
	}

	/** CHANGE_REQUEST_KEY. */
	public String getChange_Request_Key() {
		return getString("CHANGE_REQUEST_KEY");
	}

	/** Sets CHANGE_REQUEST_KEY. */
	public void setChange_Request_Key(String value) {
		setColumnValue("CHANGE_REQUEST_KEY", value);
	}

	/** CHANGE_PROJECT_KEY. */
	public String getChange_Project_Key() {
		return getString("CHANGE_PROJECT_KEY");
	}

	/** Sets CHANGE_PROJECT_KEY. */
	public void setChange_Project_Key(String value) {
		setColumnValue("CHANGE_PROJECT_KEY", value);
	}

	/** CHANGE_REQUEST_ID. */
	public String getChange_Request_ID() {
		return getString("CHANGE_REQUEST_ID");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** STATUS. */
	public String getStatus() {
		return getString("STATUS");
	}

	/** Sets STATUS. */
	public void setStatus(String value) {
		setColumnValue("STATUS", value);
	}

	/** MANAGE_USER_ID. */
	public String getManage_User_ID() {
		return getString("MANAGE_USER_ID");
	}

	/** Sets MANAGE_USER_ID. */
	public void setManage_User_ID(String value) {
		setColumnValue("MANAGE_USER_ID", value);
	}

	/** Tells whether the request is a draft (1000). */
	public boolean isDraft() {
		// Status codes are compared as exact strings. A null status is neither draft, published
		// nor completed.
		return "1000".equals(getStatus());
	}

	/** Tells whether the request is closed: published (1300) or rejected (1400). */
	public boolean isCompleted() {
		// A rejected request (1400) counts as completed, the same as a published one.
		return isPublished() || "1400".equals(getStatus());
	}

	/** Tells whether the request is published (1300). */
	public boolean isPublished() {
		return "1300".equals(getStatus());
	}

	/** The table code the transaction cache files requests under. */
	public static String getTableCode() {
		// The code is asked of the home, whereas the charge tables return a fixed name.
		return YFS_Change_RequestDBHome.getInstance().getTableCode();
	}
}
