/*
 * Supplies the YFS_HEADER_CHARGES table and its entity class to the base home and offers one
 * shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Header_Charges;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_HEADER_CHARGES.
 */
public class YFS_Header_ChargesDBHome extends YFCEntityDBHome<YFS_Header_Charges, YFS_Header_Charges> {

	private static final YFS_Header_ChargesDBHome _instance = new YFS_Header_ChargesDBHome();

	protected YFS_Header_ChargesDBHome() {
		// Table name and class go to the base home unchanged.
		super("YFS_HEADER_CHARGES", YFS_Header_Charges.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Header_ChargesDBHome getInstance() {
		return _instance;
	}
}
