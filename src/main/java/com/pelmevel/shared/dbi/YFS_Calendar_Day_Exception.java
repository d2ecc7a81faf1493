/*
 * Entity for one row of YFS_CALENDAR_DAY_EXCEPTION that returns the exception date as a timestamp.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Calendar_Day_ExceptionDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CALENDAR_DAY_EXCEPTION.
 */
public class YFS_Calendar_Day_Exception extends YFCEntity<YFS_Calendar_Day_Exception> {

	public YFCEntityDBHome<YFS_Calendar_Day_Exception, ?> getDBHomeInstance() {
		return YFS_Calendar_Day_ExceptionDBHome.getInstance();
	}

	/** EXCEPTION_DATE. */
	public YTimestamp getException_Date() {
		// YFS_Calendar keeps only the date part of this value, so any time of day stored here does
		// not change which day is off.
		return getTimestamp("EXCEPTION_DATE");
	}
}
