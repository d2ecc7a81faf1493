/*
 * Supplies the single YFCEntityDBHome for YPM_Pricelist_Header and returns it from getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICELIST_HDR.
 */
public class YPM_Pricelist_HeaderDBHome extends YFCEntityDBHome<YPM_Pricelist_Header, YPM_Pricelist_Header> {

	private static final YPM_Pricelist_HeaderDBHome _instance = new YPM_Pricelist_HeaderDBHome();

	protected YPM_Pricelist_HeaderDBHome() {
		// The name passed is "YPM_PRICELIST_HDR", not one spelled like the class, so search for
		// this string and not the class name.
		super("YPM_PRICELIST_HDR", YPM_Pricelist_Header.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricelist_HeaderDBHome getInstance() {
		return _instance;
	}
}
