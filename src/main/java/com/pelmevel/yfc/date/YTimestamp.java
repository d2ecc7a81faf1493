package com.pelmevel.yfc.date;

import com.pelmevel.yfc.util.YFCLocale;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date and time.
 */
public class YTimestamp extends YDate {

	protected YTimestamp(long time) {
		super(time);
	}

	/** Now. */
	public static YTimestamp newTimestamp() {
		return new YTimestamp(System.currentTimeMillis());
	}

	/** The time written in XML form (yyyy-MM-dd'T'HH:mm:ss, or yyyy-MM-dd for midnight). */
	public static YTimestamp newTimestamp(String value) {
		String v = value.trim();
		// 10 is the length of yyyy-MM-dd. A value of exactly that length is read as a date at
		// midnight. Any longer value must match the full timestamp form, or it fails with YFC0008.
		return new YTimestamp(parse(v, v.length() > 10 ? TIMESTAMP_FORMAT : DATE_FORMAT).getTime());
	}

	/** The given time. */
	public static YTimestamp newTimestamp(long time) {
		return new YTimestamp(time);
	}

	/** The time of the given date. */
	public static YTimestamp newTimestamp(Date date) {
		return new YTimestamp(date.getTime());
	}

	/** The given date moved by a number of seconds. */
	public static YTimestamp newTimestamp(Date date, long seconds) {
		// The multiplication is done in long, so large second counts do not overflow int. For
		// example, 90 seconds adds 90000 ms.
		return new YTimestamp(date.getTime() + seconds * 1000L);
	}

	/** The day of the date at the time of day of the time. */
	public static YTimestamp newTimestamp(Date date, Date time) {
		Calendar d = Calendar.getInstance();
		d.setTime(date);
		Calendar t = Calendar.getInstance();
		t.setTime(time);
		// The day comes from date and the hour, minute and second come from time. Both are read in
		// the default time zone.
		d.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
		d.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
		d.set(Calendar.SECOND, t.get(Calendar.SECOND));
		// Milliseconds are cleared, so the result is always on a whole second.
		d.set(Calendar.MILLISECOND, 0);
		return new YTimestamp(d.getTimeInMillis());
	}

	/** Now. */
	public static YTimestamp newMutableTimestamp() {
		return newTimestamp();
	}

	/** The day of the date at the time of day of the time. */
	public static YTimestamp newMutableTimestamp(Date date, Date time) {
		return newTimestamp(date, time);
	}

	/** The null timestamp, 1900-01-01 00:00:00, stored where a time is not known. */
	public static YTimestamp getNullTimestamp() {
		// This builds a new instance on each call. getLowTimestamp returns the same value.
		return newTimestamp(parse("1900-01-01", DATE_FORMAT));
	}

	/** The lowest timestamp, the same as the null one. */
	public static YTimestamp getLowTimestamp() {
		return getNullTimestamp();
	}

	/** The highest timestamp, 2500-01-01 00:00:00. */
	public static YTimestamp getHighTimestamp() {
		return newTimestamp(parse("2500-01-01", DATE_FORMAT));
	}

	/**
	 * The timestamp written for the locale. Every locale uses the XML form,
	 * yyyy-MM-dd'T'HH:mm:ss, which the platform's date readers accept back.
	 */
	public String getTimestampString(YFCLocale locale) {
		// The locale is not used; every locale gets the same text.
		return new SimpleDateFormat(TIMESTAMP_FORMAT).format(this);
	}

	/** The XML form, yyyy-MM-dd'T'HH:mm:ss. */
	public String getString() {
		return new SimpleDateFormat(TIMESTAMP_FORMAT).format(this);
	}
}
