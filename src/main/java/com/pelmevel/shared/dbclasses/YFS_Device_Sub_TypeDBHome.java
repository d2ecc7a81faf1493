/*
 * Binds the YFS_DEVICE_SUB_TYPE table to its entity class in the base home and exposes one shared
 * home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Device_Sub_Type;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_DEVICE_SUB_TYPE.
 */
public class YFS_Device_Sub_TypeDBHome extends YFCEntityDBHome<YFS_Device_Sub_Type, YFS_Device_Sub_Type> {

	/**
	 * Created once at class initialization and never replaced.
	 */
	private static final YFS_Device_Sub_TypeDBHome _instance = new YFS_Device_Sub_TypeDBHome();

	protected YFS_Device_Sub_TypeDBHome() {
		super("YFS_DEVICE_SUB_TYPE", YFS_Device_Sub_Type.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Device_Sub_TypeDBHome getInstance() {
		return _instance;
	}
}
