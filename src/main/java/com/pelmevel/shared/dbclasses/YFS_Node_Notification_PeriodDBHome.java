/*
 * Links the YFS_NODE_NOTIFICATION_PERIOD table to the YFS_Node_Notification_Period row class and
 * serves one shared home created when the class loads.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Node_Notification_Period;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_NODE_NOTIFICATION_PERIOD.
 */
public class YFS_Node_Notification_PeriodDBHome extends YFCEntityDBHome<YFS_Node_Notification_Period, YFS_Node_Notification_Period> {

	private static final YFS_Node_Notification_PeriodDBHome _instance = new YFS_Node_Notification_PeriodDBHome();

	protected YFS_Node_Notification_PeriodDBHome() {
		// The table name passed here is the only place this home names its table, so it must match
		// the database.
		super("YFS_NODE_NOTIFICATION_PERIOD", YFS_Node_Notification_Period.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Node_Notification_PeriodDBHome getInstance() {
		return _instance;
	}
}
