/*
 * Supplies the single YFCEntityDBHome for YFS_Work_Order_Activity, built with the name
 * "YFS_WORK_ORDER_ACTIVITY" and reached through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Work_Order_Activity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_WORK_ORDER_ACTIVITY.
 */
public class YFS_Work_Order_ActivityDBHome extends YFCEntityDBHome<YFS_Work_Order_Activity, YFS_Work_Order_Activity> {

	/**
	 * Built once during class initialization, so every getInstance call returns this same object.
	 */
	private static final YFS_Work_Order_ActivityDBHome _instance = new YFS_Work_Order_ActivityDBHome();

	protected YFS_Work_Order_ActivityDBHome() {
		super("YFS_WORK_ORDER_ACTIVITY", YFS_Work_Order_Activity.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Work_Order_ActivityDBHome getInstance() {
		return _instance;
	}
}
