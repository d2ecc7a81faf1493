/*
 * Single shared home for YFS_CARRIER_SERVICE_OVERRIDE, whose table name and
 * YFS_Carrier_Service_Override class go to the superclass constructor.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Carrier_Service_Override;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CARRIER_SERVICE_OVERRIDE.
 */
public class YFS_Carrier_Service_OverrideDBHome extends YFCEntityDBHome<YFS_Carrier_Service_Override, YFS_Carrier_Service_Override> {

	/**
	 * Created once when the class initializes, so every caller of getInstance shares this object.
	 */
	private static final YFS_Carrier_Service_OverrideDBHome _instance = new YFS_Carrier_Service_OverrideDBHome();

	protected YFS_Carrier_Service_OverrideDBHome() {
		super("YFS_CARRIER_SERVICE_OVERRIDE", YFS_Carrier_Service_Override.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Carrier_Service_OverrideDBHome getInstance() {
		return _instance;
	}
}
