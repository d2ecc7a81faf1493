package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_Release_StatusDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORDER_RELEASE_STATUS.
 */
public class YFS_Order_Release_Status extends YFCEntity<YFS_Order_Release_Status> {

	/**
	 * Ties this row type to the YFS_ORDER_RELEASE_STATUS home.
	 */
	public YFCEntityDBHome<YFS_Order_Release_Status, ?> getDBHomeInstance() {
		return YFS_Order_Release_StatusDBHome.getInstance();
	}

	/** STATUS. */
	public String getStatus() {
		return getString("STATUS");
	}

	/** Sets STATUS. */
	public void setStatus(String value) {
		setColumnValue("STATUS", value);
	}

	/**
	 * Not a column. It lives only on this object, so it is never saved with the row and stays null
	 * until setAllowValue is called.
	 */
	private String allowValue;

	/**
	 * What the last status-modification check found for this status: 01 allowed, 02 not allowed.
	 */
	public String getAllowValue() {
		return allowValue;
	}

	/**
	 * Records what a status-modification check found for this status.
	 */
	public void setAllowValue(String allowValue) {
		this.allowValue = allowValue;
	}
}
