/*
 * Connects the YFS_TRANSFER_SCHEDULE table with the YFS_Transfer_Schedule entity class and shares
 * one home through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Transfer_Schedule;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TRANSFER_SCHEDULE.
 */
public class YFS_Transfer_ScheduleDBHome extends YFCEntityDBHome<YFS_Transfer_Schedule, YFS_Transfer_Schedule> {

	/**
	 * Created once at class initialization; static final keeps it from being replaced.
	 */
	private static final YFS_Transfer_ScheduleDBHome _instance = new YFS_Transfer_ScheduleDBHome();

	protected YFS_Transfer_ScheduleDBHome() {
		super("YFS_TRANSFER_SCHEDULE", YFS_Transfer_Schedule.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Transfer_ScheduleDBHome getInstance() {
		return _instance;
	}
}
