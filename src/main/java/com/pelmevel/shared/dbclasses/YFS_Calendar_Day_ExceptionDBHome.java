/*
 * Single home object for YFS_CALENDAR_DAY_EXCEPTION, binding the table name to the
 * YFS_Calendar_Day_Exception entity class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Calendar_Day_Exception;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CALENDAR_DAY_EXCEPTION.
 */
public class YFS_Calendar_Day_ExceptionDBHome extends YFCEntityDBHome<YFS_Calendar_Day_Exception, YFS_Calendar_Day_Exception> {

	/**
	 * Eagerly initialized, so getInstance needs no null check or lock.
	 */
	private static final YFS_Calendar_Day_ExceptionDBHome _instance = new YFS_Calendar_Day_ExceptionDBHome();

	protected YFS_Calendar_Day_ExceptionDBHome() {
		super("YFS_CALENDAR_DAY_EXCEPTION", YFS_Calendar_Day_Exception.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Calendar_Day_ExceptionDBHome getInstance() {
		return _instance;
	}
}
