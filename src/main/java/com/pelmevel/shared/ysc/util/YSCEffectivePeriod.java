package com.pelmevel.shared.ysc.util;

import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.yfc.date.YDate;

/**
 * An object that applies over a period of dates (either end may be open, null), and that may name
 * a calendar per type of use for moving between working times.
 */
public interface YSCEffectivePeriod {

	/**
	 * The first day of the period, or null for open.
	 */
	YDate getEffective_From_Date();

	/**
	 * The last day of the period, or null for open.
	 */
	YDate getEffective_To_Date();

	/**
	 * The key that identifies the object.
	 */
	String getPrimaryKey();

	/**
	 * The calendar the object uses for the type, or null when it has none.
	 */
	YFS_Calendar getDynamicCalendar(String sType);
}
