/*
 * Maps the YFS_INVENTORY_SUPPLY_TYPE table to the YFS_Inventory_Supply_Type row class and keeps
 * one home object for all callers.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Supply_Type;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INVENTORY_SUPPLY_TYPE.
 */
public class YFS_Inventory_Supply_TypeDBHome extends YFCEntityDBHome<YFS_Inventory_Supply_Type, YFS_Inventory_Supply_Type> {

	private static final YFS_Inventory_Supply_TypeDBHome _instance = new YFS_Inventory_Supply_TypeDBHome();

	protected YFS_Inventory_Supply_TypeDBHome() {
		// Passes the table name and row class to YFCEntityDBHome for use by its inherited methods.
		super("YFS_INVENTORY_SUPPLY_TYPE", YFS_Inventory_Supply_Type.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inventory_Supply_TypeDBHome getInstance() {
		return _instance;
	}
}
