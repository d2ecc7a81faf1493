/*
 * Associates the YFS_NODE_SERVICE_PICKUP_OVERRIDE table with the YFS_Node_Service_Pickup_Override
 * row class and offers one shared home through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Node_Service_Pickup_Override;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_NODE_SERVICE_PICKUP_OVERRIDE.
 */
public class YFS_Node_Service_Pickup_OverrideDBHome extends YFCEntityDBHome<YFS_Node_Service_Pickup_Override, YFS_Node_Service_Pickup_Override> {

	private static final YFS_Node_Service_Pickup_OverrideDBHome _instance = new YFS_Node_Service_Pickup_OverrideDBHome();

	protected YFS_Node_Service_Pickup_OverrideDBHome() {
		// Passes the table name and row class to YFCEntityDBHome, whose inherited methods perform
		// the table work.
		super("YFS_NODE_SERVICE_PICKUP_OVERRIDE", YFS_Node_Service_Pickup_Override.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Node_Service_Pickup_OverrideDBHome getInstance() {
		return _instance;
	}
}
