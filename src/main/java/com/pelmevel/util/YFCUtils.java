package com.pelmevel.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfs.core.YFSSystem;

/**
 * String and value helpers.
 */
public class YFCUtils extends YFCObject {

	/**
	 * Null-safe string equality.
	 */
	public static boolean equals(String s1, String s2) {
		return YFCObject.equals(s1, s2);
	}

	/**
	 * Pads the string with blanks on the right to the given length (null counts as empty).
	 */
	public static String RPAD(String s, int length) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		// Never cuts: a longer string comes back whole, and "ab" padded to 4 gives "ab  ".
		while (sb.length() < length) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * Compares two strings, null first.
	 */
	public static int compareStrings(String s1, String s2) {
		if (s1 == null) {
			return s2 == null ? 0 : -1;
		}
		// compareTo is case-sensitive, so "B" sorts before "a".
		return s2 == null ? 1 : s1.compareTo(s2);
	}

	/**
	 * The string form of a value; empty for null.
	 */
	public static String getStringValue(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * Tells whether the process runs in test mode (yfs.testmode=Y).
	 */
	public static boolean isTestMode() {
		// Y in either case counts; an unset property means false.
		return "Y".equalsIgnoreCase(YFSSystem.getProperty("yfs.testmode"));
	}
}
