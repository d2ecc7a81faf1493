package com.ibm.sterling;

/**
 * Flag helpers.
 */
public class Utils {

	/**
	 * Tells whether a flag is cleared: N, n, false (any case) or 0.
	 */
	public static boolean isFalse(String value) {
		if (value == null) {
			return false;
		}
		// Blanks around the flag are ignored. A null, or any other text, counts as neither set nor
		// cleared.
		String v = value.trim();
		return "N".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v) || "0".equals(v);
	}

	/**
	 * Tells whether a flag is set: Y, y, true (any case) or 1.
	 */
	public static boolean isTrue(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return "Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "1".equals(v);
	}
}
