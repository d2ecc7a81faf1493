/*
 * Binds the YFS_INVENTORY_ITEM table to the YFS_Inventory_Item row class and provides one home
 * object shared by all callers.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Item;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INVENTORY_ITEM.
 */
public class YFS_Inventory_ItemDBHome extends YFCEntityDBHome<YFS_Inventory_Item, YFS_Inventory_Item> {

	private static final YFS_Inventory_ItemDBHome _instance = new YFS_Inventory_ItemDBHome();

	protected YFS_Inventory_ItemDBHome() {
		// Passes the table name and row class up so the inherited database operations know their
		// target.
		super("YFS_INVENTORY_ITEM", YFS_Inventory_Item.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inventory_ItemDBHome getInstance() {
		return _instance;
	}
}
