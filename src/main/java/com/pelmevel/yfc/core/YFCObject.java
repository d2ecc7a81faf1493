package com.pelmevel.yfc.core;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe helpers shared by the platform's value objects.
 */
public class YFCObject {

	/**
	 * Tells whether a value is void: null, an empty or blank string, an empty collection, map or
	 * array.
	 */
	public static boolean isVoid(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof String) {
			// A blank string such as "  " counts as void.
			return ((String) obj).trim().length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// Only object arrays are checked; a primitive array such as an int[] is never void, even
		// when its length is 0.
		if (obj instanceof Object[]) {
			return ((Object[]) obj).length == 0;
		}
		return false;
	}

	/**
	 * Tells whether a value is not void.
	 */
	public static boolean isNull(Object obj) {
		return obj == null;
	}

	/**
	 * Raises a YFCException with the error code when the condition is false.
	 */
	public static void assertThat(boolean condition, String errorCode) {
		if (!condition) {
			// The error code is passed to the exception as its constructor argument.
			throw new com.pelmevel.yfc.util.YFCException(errorCode);
		}
	}

	/**
	 * Null-safe equality: two nulls are equal.
	 */
	public static boolean equals(Object o1, Object o2) {
		if (o1 == null) {
			return o2 == null;
		}
		// When o1 is not null, the result depends on o1's own equals method.
		return o1.equals(o2);
	}
}
