/*
 * Single shared home for YFS_CARRIER_SERVICE_DOW, binding that table to the
 * YFS_Carrier_Service_Dow entity class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Carrier_Service_Dow;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CARRIER_SERVICE_DOW.
 */
public class YFS_Carrier_Service_DowDBHome extends YFCEntityDBHome<YFS_Carrier_Service_Dow, YFS_Carrier_Service_Dow> {

	/**
	 * Built at class initialization; getInstance returns it to each caller without locking.
	 */
	private static final YFS_Carrier_Service_DowDBHome _instance = new YFS_Carrier_Service_DowDBHome();

	protected YFS_Carrier_Service_DowDBHome() {
		super("YFS_CARRIER_SERVICE_DOW", YFS_Carrier_Service_Dow.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Carrier_Service_DowDBHome getInstance() {
		return _instance;
	}
}
