/*
 * How a filter matches: a plain value, one of four range variants, or REGEX.
 */
package com.pelmevel.ssi.provider.search.qb;

import com.pelmevel.yfc.util.YFCException;

import java.util.Arrays;

public enum FilterType {
	NORMAL,
	RANGE, 
	RANGE_INCLD_BOUNDARY,
	RANGE_INCLD_LEFT,
	RANGE_INCLD_RIGHT,
	REGEX;	
	
	public static FilterType get(String str) {
		FilterType retval = null;
		if (str == null) {
			return null;
		}

		// Parsing trims and ignores case; null input returns null, and an unknown name makes
		// valueOf throw IllegalArgumentException.
		retval = FilterType.valueOf(str.trim().toUpperCase());
		if (retval == null) {
			throw new YFCException("SSI95001") {
				{
					setAttribute("Filter type passed", str);
					setAttribute("Allowed values", Arrays.asList(FilterType.values()).toString());
				}
			};
		}
		return retval;
	}
}
