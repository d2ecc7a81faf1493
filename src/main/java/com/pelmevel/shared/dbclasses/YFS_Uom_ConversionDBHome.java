/*
 * Binds the YFS_UOM_CONVERSION table to the YFS_Uom_Conversion entity class and exposes one shared
 * home via getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Uom_Conversion;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_UOM_CONVERSION.
 */
public class YFS_Uom_ConversionDBHome extends YFCEntityDBHome<YFS_Uom_Conversion, YFS_Uom_Conversion> {

	/**
	 * Single object created eagerly at class initialization.
	 */
	private static final YFS_Uom_ConversionDBHome _instance = new YFS_Uom_ConversionDBHome();

	protected YFS_Uom_ConversionDBHome() {
		super("YFS_UOM_CONVERSION", YFS_Uom_Conversion.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Uom_ConversionDBHome getInstance() {
		return _instance;
	}
}
