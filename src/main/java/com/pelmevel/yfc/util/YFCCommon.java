package com.pelmevel.yfc.util;

import com.pelmevel.yfc.core.YFCObject;

/**
 * Common null-safe helpers.
 */
public class YFCCommon extends YFCObject {

	/**
	 * Null-safe string equality.
	 */
	public static boolean equals(String s1, String s2) {
		return YFCObject.equals(s1, s2);
	}

	/**
	 * Null-safe string equality, ignoring case when asked.
	 */
	public static boolean equals(String s1, String s2, boolean ignoreCase) {
		if (s1 == null || s2 == null) {
			// Two nulls are equal; a null and a string are not.
			return s1 == s2;
		}
		return ignoreCase ? s1.equalsIgnoreCase(s2) : s1.equals(s2);
	}

	/**
	 * Null-safe string equality ignoring case.
	 */
	public static boolean equalsIgnoreCase(String s1, String s2) {
		return equals(s1, s2, true);
	}

	/**
	 * The number a string holds; 0 when it is void or no number.
	 */
	public static int intfromString(String s) {
		try {
			// Trimmed, so " 42 " gives 42. A value out of int range, a decimal such as "4.2" or a
			// blank value gives 0.
			return isStringVoid(s) ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A time as an SQL timestamp literal for the context's database,
	 * TIMESTAMP('yyyy-MM-dd HH:mm:ss'), or NULL.
	 */
	public static String formatTimestampForSQL(com.pelmevel.shared.ycp.YFSContext ctx, java.util.Date date) {
		if (date == null) {
			// Unquoted, so it can go straight into the SQL text as a null.
			return "NULL";
		}
		// A new formatter on each call, because SimpleDateFormat is not thread-safe. The time is
		// written in the JVM's default time zone.
		return "TIMESTAMP('" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "')";
	}

	/**
	 * Tells whether a string is null, empty or blank.
	 */
	public static boolean isStringVoid(String s) {
		// Whitespace alone counts as void.
		return s == null || s.trim().length() == 0;
	}
}
