/*
 * Entity for one row of YFS_CALENDAR_SHIFT that supplies YFS_Calendar with a shift's name, start
 * and end times, and weekdays.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Calendar_ShiftDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CALENDAR_SHIFT.
 */
public class YFS_Calendar_Shift extends YFCEntity<YFS_Calendar_Shift> {

	public YFCEntityDBHome<YFS_Calendar_Shift, ?> getDBHomeInstance() {
		return YFS_Calendar_ShiftDBHome.getInstance();
	}

	/** SHIFT_NAME. */
	public String getShift_Name() {
		return getString("SHIFT_NAME");
	}

	/** SHIFT_START_TIME. */
	public String getShift_Start_Time() {
		// YFS_Calendar parses this as HH:MM or HH:MM:SS into seconds of the day, so 08:30 gives
		// 30600.
		return getString("SHIFT_START_TIME");
	}

	/** SHIFT_END_TIME. */
	public String getShift_End_Time() {
		// YFS_Calendar treats an end at or before the start, such as 22:00 to 06:00, as falling on
		// the next day.
		return getString("SHIFT_END_TIME");
	}

	/** VALID_DAYS. */
	public String getValid_Days() {
		return getString("VALID_DAYS");
	}
}
