/*
 * One home for YFS_CARRIER_SERVICE, built once when the class initializes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Carrier_Service;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CARRIER_SERVICE.
 */
public class YFS_Carrier_ServiceDBHome extends YFCEntityDBHome<YFS_Carrier_Service, YFS_Carrier_Service> {

	private static final YFS_Carrier_ServiceDBHome _instance = new YFS_Carrier_ServiceDBHome();

	protected YFS_Carrier_ServiceDBHome() {
		// Links the table name to the YFS_Carrier_Service class in the superclass.
		super("YFS_CARRIER_SERVICE", YFS_Carrier_Service.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Carrier_ServiceDBHome getInstance() {
		return _instance;
	}
}
