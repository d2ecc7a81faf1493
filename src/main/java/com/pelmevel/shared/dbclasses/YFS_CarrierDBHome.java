/*
 * One shared home for YFS_CARRIER, pairing the table with the YFS_Carrier entity class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Carrier;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CARRIER.
 */
public class YFS_CarrierDBHome extends YFCEntityDBHome<YFS_Carrier, YFS_Carrier> {

	private static final YFS_CarrierDBHome _instance = new YFS_CarrierDBHome();

	protected YFS_CarrierDBHome() {
		super("YFS_CARRIER", YFS_Carrier.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_CarrierDBHome getInstance() {
		// Returns the object built at class initialization.
		return _instance;
	}
}
