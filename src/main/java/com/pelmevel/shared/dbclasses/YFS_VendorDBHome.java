/*
 * Supplies the single YFCEntityDBHome for YFS_Vendor, built with the name "YFS_VENDOR" and
 * returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Vendor;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_VENDOR.
 */
public class YFS_VendorDBHome extends YFCEntityDBHome<YFS_Vendor, YFS_Vendor> {

	/**
	 * Created once at class initialization and shared by every caller.
	 */
	private static final YFS_VendorDBHome _instance = new YFS_VendorDBHome();

	protected YFS_VendorDBHome() {
		super("YFS_VENDOR", YFS_Vendor.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_VendorDBHome getInstance() {
		return _instance;
	}
}
