package com.pelmevel.ycp.uom;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUOMUtils;

/**
 * Converts quantities of time between units (such as HR and MIN) by the TIME conversion
 * factors of YFS_UOM_CONVERSION.
 */
public class UOMHelper {

	/**
	 * The value in the from unit expressed in the to unit; the same or a void unit leaves it as
	 * it is, a pair with no factor throws YCP0194.
	 */
	public double convertUOM(String fromUOM, String toUOM, double value, YFSContext ctx) {
		// A new helper is made on each call, and the conversion is done within the TIME category
		// only.
		return new YFCUOMUtils().convertUOM(ctx, fromUOM, toUOM, value, "TIME");
	}
}
