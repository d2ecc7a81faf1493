package com.pelmevel.yfc.date;

import java.text.SimpleDateFormat;

/**
 * A time of day (on 1970-01-01).
 */
public class YTime extends YTimestamp {

	/** The XML form of a time. */
	public static final String TIME_FORMAT = "HH:mm:ss";

	protected YTime(long time) {
		super(time);
	}

	/** The time of day written as HH:mm:ss. */
	public static YTime getYTime(String value) {
		// Only the time is given, so the result lies on 1970-01-01 in the default time zone.
		return new YTime(parse(value, TIME_FORMAT).getTime());
	}

	/** The XML form, HH:mm:ss. */
	public String getString() {
		// This overrides YTimestamp's form, so a time writes no date part.
		return new SimpleDateFormat(TIME_FORMAT).format(this);
	}
}
