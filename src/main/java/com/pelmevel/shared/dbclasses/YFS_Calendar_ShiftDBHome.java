/*
 * Single home for YFS_CALENDAR_SHIFT, tied to the YFS_Calendar_Shift entity class through the
 * superclass constructor.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Calendar_Shift;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CALENDAR_SHIFT.
 */
public class YFS_Calendar_ShiftDBHome extends YFCEntityDBHome<YFS_Calendar_Shift, YFS_Calendar_Shift> {

	/**
	 * Made once at class initialization and shared by all callers.
	 */
	private static final YFS_Calendar_ShiftDBHome _instance = new YFS_Calendar_ShiftDBHome();

	protected YFS_Calendar_ShiftDBHome() {
		super("YFS_CALENDAR_SHIFT", YFS_Calendar_Shift.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Calendar_ShiftDBHome getInstance() {
		return _instance;
	}
}
