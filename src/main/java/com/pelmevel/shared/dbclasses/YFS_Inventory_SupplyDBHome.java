/*
 * Links the YFS_INVENTORY_SUPPLY table to the YFS_Inventory_Supply row class and serves one shared
 * home through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Supply;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INVENTORY_SUPPLY.
 */
public class YFS_Inventory_SupplyDBHome extends YFCEntityDBHome<YFS_Inventory_Supply, YFS_Inventory_Supply> {

	/**
	 * Built when the class initializes, so getInstance needs no lazy creation.
	 */
	private static final YFS_Inventory_SupplyDBHome _instance = new YFS_Inventory_SupplyDBHome();

	protected YFS_Inventory_SupplyDBHome() {
		super("YFS_INVENTORY_SUPPLY", YFS_Inventory_Supply.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inventory_SupplyDBHome getInstance() {
		return _instance;
	}
}
