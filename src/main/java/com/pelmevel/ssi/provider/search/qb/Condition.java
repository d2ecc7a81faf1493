/*
 * Clause kinds applied to filters and query-string queries.
 */
package com.pelmevel.ssi.provider.search.qb;

import com.pelmevel.yfc.util.YFCException;

import java.util.Arrays;

public enum Condition {
	SHOULD, MUST, MUST_NOT;

	public static Condition get(String str) {
		Condition retval = null;
		if (str == null) {
			return null;
		}

		// The name is trimmed and upper-cased, so " should " gives SHOULD; an unknown name makes
		// valueOf throw IllegalArgumentException.
		retval = Condition.valueOf(str.trim().toUpperCase());
		if (retval == null) {
			throw new YFCException("SSI95002") {
				{
					setAttribute("Condition passed", str);
					setAttribute("Allowed values", Arrays.asList(Condition.values()).toString());
				}
			};
		}
		return retval;
	}
}
