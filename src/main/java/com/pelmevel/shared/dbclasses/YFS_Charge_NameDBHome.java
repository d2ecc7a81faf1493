/*
 * One home for YFS_CHARGE_NAME, pairing the table with the YFS_Charge_Name entity class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Charge_Name;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CHARGE_NAME.
 */
public class YFS_Charge_NameDBHome extends YFCEntityDBHome<YFS_Charge_Name, YFS_Charge_Name> {

	private static final YFS_Charge_NameDBHome _instance = new YFS_Charge_NameDBHome();

	protected YFS_Charge_NameDBHome() {
		super("YFS_CHARGE_NAME", YFS_Charge_Name.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Charge_NameDBHome getInstance() {
		// Returns the instance created at class initialization.
		return _instance;
	}
}
