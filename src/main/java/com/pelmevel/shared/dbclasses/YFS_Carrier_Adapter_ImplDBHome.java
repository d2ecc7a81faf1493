/*
 * Shared home for YFS_CARRIER_ADAPTER_IMPL; for all its Impl suffix, the class passed is the dbi
 * YFS_Carrier_Adapter_Impl type, not a customdb one.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Carrier_Adapter_Impl;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CARRIER_ADAPTER_IMPL.
 */
public class YFS_Carrier_Adapter_ImplDBHome extends YFCEntityDBHome<YFS_Carrier_Adapter_Impl, YFS_Carrier_Adapter_Impl> {

	/**
	 * Created eagerly and shared by every getInstance caller.
	 */
	private static final YFS_Carrier_Adapter_ImplDBHome _instance = new YFS_Carrier_Adapter_ImplDBHome();

	protected YFS_Carrier_Adapter_ImplDBHome() {
		super("YFS_CARRIER_ADAPTER_IMPL", YFS_Carrier_Adapter_Impl.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Carrier_Adapter_ImplDBHome getInstance() {
		return _instance;
	}
}
