/*
 * Associates the YFS_INVENTORY_DEMAND table with the YFS_Inventory_Demand row class and offers one
 * shared home made at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Demand;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INVENTORY_DEMAND.
 */
public class YFS_Inventory_DemandDBHome extends YFCEntityDBHome<YFS_Inventory_Demand, YFS_Inventory_Demand> {

	private static final YFS_Inventory_DemandDBHome _instance = new YFS_Inventory_DemandDBHome();

	protected YFS_Inventory_DemandDBHome() {
		super("YFS_INVENTORY_DEMAND", YFS_Inventory_Demand.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inventory_DemandDBHome getInstance() {
		// Returns the object stored in the static field, without creating anything or checking
		// state.
		return _instance;
	}
}
