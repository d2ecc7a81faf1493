/*
 * Wraps a YFS_WORK_ORDER_ACTIVITY row, reading its key and activity code and loading its parent
 * work order by WORK_ORDER_KEY.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Work_OrderDBHome;
import com.pelmevel.shared.dbclasses.YFS_Work_Order_ActivityDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_WORK_ORDER_ACTIVITY.
 */
public class YFS_Work_Order_Activity extends YFCEntity<YFS_Work_Order_Activity> {

	public YFCEntityDBHome<YFS_Work_Order_Activity, ?> getDBHomeInstance() {
		return YFS_Work_Order_ActivityDBHome.getInstance();
	}

	/** WORK_ORDER_KEY. */
	public String getWork_Order_Key() {
		return getString("WORK_ORDER_KEY");
	}

	/** ACTIVITY_CODE. */
	public String getActivity_Code() {
		return getString("ACTIVITY_CODE");
	}

	/** The work order of the activity, or null. */
	public YFS_Work_Order getWork_Order() {
		// Takes the DB context from this row rather than from a parameter, and asks the work-order
		// home on each call.
		return YFS_Work_OrderDBHome.getInstance().selectWithPK(getDBContext(), getWork_Order_Key());
	}
}
