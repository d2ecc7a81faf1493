/*
 * Binds YFS_STATUS_INVENTORY_TYPES to the YFS_Status_Inventory_Types class and keeps one shared
 * home that getInstance returns to every caller.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Status_Inventory_Types;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_STATUS_INVENTORY_TYPES.
 */
public class YFS_Status_Inventory_TypesDBHome extends YFCEntityDBHome<YFS_Status_Inventory_Types, YFS_Status_Inventory_Types> {

	/**
	 * Static final, so the reference cannot be reassigned after class initialization.
	 */
	private static final YFS_Status_Inventory_TypesDBHome _instance = new YFS_Status_Inventory_TypesDBHome();

	protected YFS_Status_Inventory_TypesDBHome() {
		super("YFS_STATUS_INVENTORY_TYPES", YFS_Status_Inventory_Types.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Status_Inventory_TypesDBHome getInstance() {
		return _instance;
	}
}
