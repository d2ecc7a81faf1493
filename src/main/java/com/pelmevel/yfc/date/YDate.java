package com.pelmevel.yfc.date;

import com.pelmevel.yfc.util.YFCException;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date (and, in YTimestamp, a time) with the platform's comparisons and XML form. It is a
 * java.sql.Timestamp, so it binds to and reads from JDBC and CQL timestamp values as it is.
 */
public class YDate extends Timestamp {

	/** The XML form of a date. */
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	/** The XML form of a date and time. */
	public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Protected so that instances come from the factory methods. newDate always sets the time to
	 * midnight through this constructor.
	 */
	protected YDate(long time) {
		super(time);
	}

	/** Today, at midnight. */
	public static YDate newDate() {
		return newDate(System.currentTimeMillis());
	}

	/** The day of the given time, at midnight. */
	public static YDate newDate(long time) {
		YDate d = new YDate(time);
		// Midnight is taken in the JVM's default time zone, because Calendar.getInstance uses it.
		d.setBeginOfDay();
		return d;
	}

	/** The day of the given date, at midnight. */
	public static YDate newDate(Date date) {
		return newDate(date.getTime());
	}

	/** The day written in XML form (yyyy-MM-dd, a time after it is left out), at midnight. */
	public static YDate newDate(String value) {
		// SimpleDateFormat.parse(String) stops at the end of the pattern and ignores the rest. So
		// text with a time after the day is read as that day, and the time is dropped.
		return newDate(parse(value.trim(), DATE_FORMAT));
	}

	/** The day of the given date moved by a number of days, at midnight. */
	public static YDate newDate(Date date, int days) {
		YDate d = newDate(date);
		d.changeDate(days);
		return d;
	}

	/** The same as newDate(date, days). */
	public static YDate newMutableDate(Date date, int days) {
		return newDate(date, days);
	}

	/** The highest date, 2500-01-01 (a YFCDate, so it serves where either kind is wanted). */
	public static final com.pelmevel.yfc.util.YFCDate HIGH_DATE = new com.pelmevel.yfc.util.YFCDate("2500-01-01");

	/** The highest date: 2500-01-01. */
	public static YDate getHighDate() {
		// This builds a new instance on each call, so a caller may change the result without
		// touching other callers.
		return newDate(parse("2500-01-01", DATE_FORMAT).getTime());
	}

	/**
	 * Reads a date written in the given format.
	 */
	public static Date parse(String value, String format) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(format);
			// Non-lenient parsing rejects out-of-range fields, such as month 13 or day 32, instead
			// of rolling them into the next month or year.
			f.setLenient(false);
			return f.parse(value);
		} catch (ParseException e) {
			// Every unparsable value turns into the platform error YFC0008, with the offending
			// text as its Value attribute.
			YFCException ex = new YFCException("YFC0008", "Invalid date");
			ex.setAttribute("Value", value);
			throw ex;
		}
	}

	/** The day of this date, at midnight. */
	public YDate getYDate() {
		return newDate(getTime());
	}

	/** The time of day of this date. */
	public YTime getYTime() {
		return YTime.getYTime(new SimpleDateFormat(YTime.TIME_FORMAT).format(this));
	}

	/** This date as a timestamp. */
	public YTimestamp getYTimestamp() {
		return YTimestamp.newTimestamp(getTime());
	}

	/** Sets this to the time of the given date. */
	public void setDate(Date date) {
		setTime(date.getTime());
	}

	/** Moves the date by a number of days. */
	public void changeDate(int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(this);
		// Calendar.add keeps the wall-clock time across a daylight-saving change. Adding 86400000
		// ms per day would move it by an hour instead.
		c.add(Calendar.DATE, days);
		setTime(c.getTimeInMillis());
	}

	/** Whole days from this date to the other (negative when the other is earlier); times are ignored. */
	public int diffDays(Date other) {
		// Both sides are set to midnight first. Rounding absorbs 23- and 25-hour days: two days
		// spanning a 23-hour day are 169200000 ms, and 169200000 / 86400000 = 1.958, which rounds
		// to 2.
		return (int) Math.round((newDate(other).getTime() - newDate(this).getTime()) / 86400000.0);
	}

	/** Sets the time to midnight. */
	public void setBeginOfDay() {
		Calendar c = Calendar.getInstance();
		c.setTime(this);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		setTime(c.getTimeInMillis());
	}

	/** Sets the time to 23:59:59. */
	public void setEndOfDay() {
		setBeginOfDay();
		// 86399000 ms is 24 hours less one second. The result is that many milliseconds after
		// midnight.
		setTime(getTime() + 86399000L);
	}

	/** This is before the other date. */
	public boolean lt(Date other) {
		return getTime() < other.getTime();
	}

	/** This is before the other date; without considerTime only the days are compared. */
	public boolean lt(Date other, boolean considerTime) {
		// Without considerTime, both sides are set to midnight, so any two times on the same day
		// compare as equal.
		return considerTime ? lt(other) : getYDate().lt(newDate(other));
	}

	/** This is before or at the other date. */
	public boolean lte(Date other) {
		return getTime() <= other.getTime();
	}

	/** This is after the other date. */
	public boolean gt(Date other) {
		return getTime() > other.getTime();
	}

	/** This is at or after the other date. */
	public boolean gte(Date other) {
		return getTime() >= other.getTime();
	}

	/** The XML form. */
	public String getString() {
		// Formatted in the default time zone; the time of day is left out.
		return new SimpleDateFormat(DATE_FORMAT).format(this);
	}

	public String toString() {
		return getString();
	}
}
