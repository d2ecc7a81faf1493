/*
 * Wraps one YFS_UOM_CONVERSION row as an entity and adds a numeric read of its conversion factor.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Uom_ConversionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_UOM_CONVERSION.
 */
public class YFS_Uom_Conversion extends YFCEntity<YFS_Uom_Conversion> {

	public YFCEntityDBHome<YFS_Uom_Conversion, ?> getDBHomeInstance() {
		return YFS_Uom_ConversionDBHome.getInstance();
	}

	/** CONVERSION_FACTOR. */
	public double getConversion_Factor() {
		// The factor comes back as a primitive double, so it can never be null.
		return getDouble("CONVERSION_FACTOR");
	}
}
