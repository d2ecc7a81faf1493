/*
 * Ties the YFS_INVENTORY_MONITOR_RULES table to the YFS_Inventory_Monitor_Rules row class and
 * exposes one home object through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Monitor_Rules;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INVENTORY_MONITOR_RULES.
 */
public class YFS_Inventory_Monitor_RulesDBHome extends YFCEntityDBHome<YFS_Inventory_Monitor_Rules, YFS_Inventory_Monitor_Rules> {

	private static final YFS_Inventory_Monitor_RulesDBHome _instance = new YFS_Inventory_Monitor_RulesDBHome();

	protected YFS_Inventory_Monitor_RulesDBHome() {
		// Supplies YFCEntityDBHome with the table name and the row class used for this table.
		super("YFS_INVENTORY_MONITOR_RULES", YFS_Inventory_Monitor_Rules.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inventory_Monitor_RulesDBHome getInstance() {
		return _instance;
	}
}
