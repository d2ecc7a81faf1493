/*
 * Pairs the YFS_DEVICE_TYPE table with its entity class in the base home and serves one shared
 * home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Device_Type;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_DEVICE_TYPE.
 */
public class YFS_Device_TypeDBHome extends YFCEntityDBHome<YFS_Device_Type, YFS_Device_Type> {

	private static final YFS_Device_TypeDBHome _instance = new YFS_Device_TypeDBHome();

	protected YFS_Device_TypeDBHome() {
		// Passes the table name and class straight to the base.
		super("YFS_DEVICE_TYPE", YFS_Device_Type.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Device_TypeDBHome getInstance() {
		return _instance;
	}
}
