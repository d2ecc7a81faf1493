/*
 * Maps the YFS_NODE_SERVICE_PICKUP_DOW table to the YFS_Node_Service_Pickup_Dow row class and
 * keeps one home object shared by callers.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Node_Service_Pickup_Dow;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_NODE_SERVICE_PICKUP_DOW.
 */
public class YFS_Node_Service_Pickup_DowDBHome extends YFCEntityDBHome<YFS_Node_Service_Pickup_Dow, YFS_Node_Service_Pickup_Dow> {

	/**
	 * Built eagerly with the class, so getInstance just returns this reference.
	 */
	private static final YFS_Node_Service_Pickup_DowDBHome _instance = new YFS_Node_Service_Pickup_DowDBHome();

	protected YFS_Node_Service_Pickup_DowDBHome() {
		super("YFS_NODE_SERVICE_PICKUP_DOW", YFS_Node_Service_Pickup_Dow.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Node_Service_Pickup_DowDBHome getInstance() {
		return _instance;
	}
}
