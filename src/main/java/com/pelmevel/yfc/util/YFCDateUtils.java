package com.pelmevel.yfc.util;

import com.pelmevel.yfc.date.YDate;

import java.util.Date;

/**
 * Date arithmetic and comparisons; with considerTime false, only the days are compared.
 */
public class YFCDateUtils {

	private static long key(Date d, boolean considerTime) {
		return considerTime ? d.getTime() : YDate.newDate(d).getTime();
	}

	/** d1 equals d2; two nulls are equal, a null and a date are not. */
	public static boolean EQ(Date d1, Date d2, boolean considerTime) {
		// Two nulls are equal; a null and a date are not.
		if (d1 == null || d2 == null) {
			return d1 == d2;
		}
		return key(d1, considerTime) == key(d2, considerTime);
	}

	/** d1 is after d2; false when either is null. */
	public static boolean GT(Date d1, Date d2, boolean considerTime) {
		// A null on either side gives false, so for nulls GT and LT are both false.
		return d1 != null && d2 != null && key(d1, considerTime) > key(d2, considerTime);
	}

	/** d1 is before d2; false when either is null. */
	public static boolean LT(Date d1, Date d2, boolean considerTime) {
		return d1 != null && d2 != null && key(d1, considerTime) < key(d2, considerTime);
	}

	/** d1 is after d2 (times compared). */
	public static boolean GT(Date d1, Date d2) {
		// Unlike the three-argument forms, this one throws NullPointerException for a null date,
		// as do GTE, LT and LTE.
		return d1.getTime() > d2.getTime();
	}

	/** d1 is at or after d2. */
	public static boolean GTE(Date d1, Date d2, boolean considerTime) {
		return key(d1, considerTime) >= key(d2, considerTime);
	}

	/** d1 is before d2 (times compared). */
	public static boolean LT(Date d1, Date d2) {
		return d1.getTime() < d2.getTime();
	}

	/** d1 is at or before d2. */
	public static boolean LTE(Date d1, Date d2, boolean considerTime) {
		return key(d1, considerTime) <= key(d2, considerTime);
	}

	/** Moves the date by hours, in place; returns the moved date. */
	public static YFCDate addHours(Date d, int hours) {
		// The long literal keeps the product out of int range: 1000 hours is 3,600,000,000 ms. The
		// caller's date is changed, and the returned YFCDate is a separate copy.
		d.setTime(d.getTime() + hours * 3600000L);
		return new YFCDate(d);
	}

	/** Moves the date by minutes, in place; returns the moved date. */
	public static YFCDate addMinutes(Date d, int minutes) {
		d.setTime(d.getTime() + minutes * 60000L);
		return new YFCDate(d);
	}

	/** Moves the date by seconds, in place; returns the moved date. */
	public static YFCDate addSeconds(Date d, int seconds) {
		d.setTime(d.getTime() + seconds * 1000L);
		return new YFCDate(d);
	}

	/** Moves the date by days, in place; returns the moved date. */
	public static YFCDate changeDate(Date d, int days) {
		// The days are moved on a copy, then written back into d. The returned date is not d
		// itself.
		YFCDate r = new YFCDate(d);
		r.changeDate(days);
		d.setTime(r.getTime());
		return r;
	}

	/** Whole days from d1 to d2. */
	public static int diffDays(Date d1, Date d2) {
		// Rounding the day count keeps a 23- or 25-hour day across a daylight-saving change at one
		// day: 23 h is 0.958, which gives 1. The result is negative when d2 is before d1.
		return (int) Math.round((YDate.newDate(d2).getTime() - YDate.newDate(d1).getTime()) / 86400000.0);
	}

	/** Minutes from d1 to d2. */
	public static long diffInMinutes(Date d1, Date d2) {
		// Integer division truncates toward zero: 90 s gives 1, and -90 s gives -1.
		return (d2.getTime() - d1.getTime()) / 60000L;
	}

	/** Now, or today at midnight when considerTime is false. */
	public static YFCDate getCurrentDate(boolean considerTime) {
		YFCDate d = new YFCDate();
		if (!considerTime) {
			d.setBeginOfDay();
		}
		return d;
	}
}
