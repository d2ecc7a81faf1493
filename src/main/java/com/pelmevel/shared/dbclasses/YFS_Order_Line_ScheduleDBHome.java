/*
 * Joins the YFS_ORDER_LINE_SCHEDULE table to the YFS_Order_Line_Schedule row class and keeps one
 * home object that getInstance returns.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_LINE_SCHEDULE.
 */
public class YFS_Order_Line_ScheduleDBHome extends YFCEntityDBHome<YFS_Order_Line_Schedule, YFS_Order_Line_Schedule> {

	/**
	 * Created eagerly with the class, so no lazy setup is needed.
	 */
	private static final YFS_Order_Line_ScheduleDBHome _instance = new YFS_Order_Line_ScheduleDBHome();

	protected YFS_Order_Line_ScheduleDBHome() {
		super("YFS_ORDER_LINE_SCHEDULE", YFS_Order_Line_Schedule.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_Line_ScheduleDBHome getInstance() {
		return _instance;
	}
}
