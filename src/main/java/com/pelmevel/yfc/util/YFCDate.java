package com.pelmevel.yfc.util;

import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date and time read from or written to XML.
 */
public class YFCDate extends YTimestamp {

	/** The lowest date the platform stores: 1900-01-01. */
	public static final YFCDate LOW_DATE = new YFCDate("1900-01-01");

	/** The highest date the platform stores: 2500-01-01. */
	public static final YFCDate HIGH_DATE = new YFCDate("2500-01-01");

	/** Now. */
	public YFCDate() {
		super(System.currentTimeMillis());
	}

	/** The time of the given date. */
	public YFCDate(Date date) {
		// Copies only the time, so later changes to the given date do not reach this one.
		super(date.getTime());
	}

	/** The same date and time as a YTimestamp. */
	public YTimestamp getYTimestamp() {
		return YTimestamp.newTimestamp(this);
	}

	/** A date written in XML form (yyyy-MM-dd'T'HH:mm:ss or yyyy-MM-dd). */
	public YFCDate(String value) {
		// The format is chosen by the length of the trimmed value.
		super(read(value).getTime());
	}

	/** A date written in the given format; lenient false rejects out-of-range fields. */
	public YFCDate(String value, String format, boolean lenient) {
		super(read(value, format, lenient).getTime());
	}

	/** A new date this many days away from this one (negative for earlier), at the same time of day. */
	public YFCDate getNewDate(int days) {
		// Works on a copy, so this date is left unchanged.
		YFCDate d = new YFCDate(this);
		d.changeDate(days);
		return d;
	}

	/** A date written in XML form, or null for a void value. */
	public static YFCDate getYFCDate(String value) {
		// A void value gives null instead of the YFC0008 error.
		return value == null || value.trim().length() == 0 ? null : new YFCDate(value);
	}

	private static Date read(String value) {
		String v = value.trim();
		// yyyy-MM-dd is exactly 10 characters, so anything longer is read as a timestamp.
		return read(v, v.length() > 10 ? YDate.TIMESTAMP_FORMAT : YDate.DATE_FORMAT, false);
	}

	private static Date read(String value, String format, boolean lenient) {
		SimpleDateFormat f = new SimpleDateFormat(format);
		// With lenient false, a month of 13 is rejected instead of rolling into the next year.
		f.setLenient(lenient);
		// Parsing with a ParsePosition returns null on failure instead of throwing, so every
		// failure ends in YFC0008.
		ParsePosition pos = new ParsePosition(0);
		// A null value also ends in YFC0008.
		Date d = value == null ? null : f.parse(value.trim(), pos);
		if (d == null) {
			YFCException ex = new YFCException("YFC0008", "Invalid date");
			// The value and format are attached to tell which input failed.
			ex.setAttribute("Value", value);
			ex.setAttribute("Format", format);
			throw ex;
		}
		return d;
	}
}
