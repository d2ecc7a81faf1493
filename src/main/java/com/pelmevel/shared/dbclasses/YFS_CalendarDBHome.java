/*
 * Shared home for YFS_CALENDAR, built when the class initializes, pairing the table with the
 * YFS_Calendar class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CALENDAR.
 */
public class YFS_CalendarDBHome extends YFCEntityDBHome<YFS_Calendar, YFS_Calendar> {

	private static final YFS_CalendarDBHome _instance = new YFS_CalendarDBHome();

	protected YFS_CalendarDBHome() {
		super("YFS_CALENDAR", YFS_Calendar.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_CalendarDBHome getInstance() {
		// Same object on every call.
		return _instance;
	}
}
