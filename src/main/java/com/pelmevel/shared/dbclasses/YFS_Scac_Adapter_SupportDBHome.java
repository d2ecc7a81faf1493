/*
 * Single home for YFS_SCAC_ADAPTER_SUPPORT rows, tied to the YFS_Scac_Adapter_Support class and
 * created when the class initializes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Scac_Adapter_Support;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SCAC_ADAPTER_SUPPORT.
 */
public class YFS_Scac_Adapter_SupportDBHome extends YFCEntityDBHome<YFS_Scac_Adapter_Support, YFS_Scac_Adapter_Support> {

	/**
	 * Final and set eagerly, so getInstance needs no null check and always returns this object.
	 */
	private static final YFS_Scac_Adapter_SupportDBHome _instance = new YFS_Scac_Adapter_SupportDBHome();

	protected YFS_Scac_Adapter_SupportDBHome() {
		super("YFS_SCAC_ADAPTER_SUPPORT", YFS_Scac_Adapter_Support.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Scac_Adapter_SupportDBHome getInstance() {
		return _instance;
	}
}
