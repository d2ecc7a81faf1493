/*
 * Supplies the YFS_DEVICE table and entity class to the base home and serves one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Device;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_DEVICE.
 */
public class YFS_DeviceDBHome extends YFCEntityDBHome<YFS_Device, YFS_Device> {

	private static final YFS_DeviceDBHome _instance = new YFS_DeviceDBHome();

	protected YFS_DeviceDBHome() {
		super("YFS_DEVICE", YFS_Device.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_DeviceDBHome getInstance() {
		// Always the object built at class load.
		return _instance;
	}
}
