/*
 * Ties the YFS_GLOBAL_SERIAL_NUM table to its entity class via the base home and serves one shared
 * home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Global_Serial_Num;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_GLOBAL_SERIAL_NUM.
 */
public class YFS_Global_Serial_NumDBHome extends YFCEntityDBHome<YFS_Global_Serial_Num, YFS_Global_Serial_Num> {

	private static final YFS_Global_Serial_NumDBHome _instance = new YFS_Global_Serial_NumDBHome();

	protected YFS_Global_Serial_NumDBHome() {
		super("YFS_GLOBAL_SERIAL_NUM", YFS_Global_Serial_Num.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Global_Serial_NumDBHome getInstance() {
		// Every call returns the object made when the class loaded.
		return _instance;
	}
}
