/*
 * Pairs the YFS_INVENTORY_ALERT_DETAIL table with the YFS_Inventory_Alert_Detail row class and
 * shares one home object created when the class loads.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Alert_Detail;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INVENTORY_ALERT_DETAIL.
 */
public class YFS_Inventory_Alert_DetailDBHome extends YFCEntityDBHome<YFS_Inventory_Alert_Detail, YFS_Inventory_Alert_Detail> {

	private static final YFS_Inventory_Alert_DetailDBHome _instance = new YFS_Inventory_Alert_DetailDBHome();

	protected YFS_Inventory_Alert_DetailDBHome() {
		// The table name string must match the database table, since it is the only place this
		// home names it.
		super("YFS_INVENTORY_ALERT_DETAIL", YFS_Inventory_Alert_Detail.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inventory_Alert_DetailDBHome getInstance() {
		return _instance;
	}
}
