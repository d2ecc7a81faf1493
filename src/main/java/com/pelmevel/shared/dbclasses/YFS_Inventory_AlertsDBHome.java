/*
 * Links the YFS_INVENTORY_ALERTS table to the YFS_Inventory_Alerts row class and serves one shared
 * home object through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Alerts;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INVENTORY_ALERTS.
 */
public class YFS_Inventory_AlertsDBHome extends YFCEntityDBHome<YFS_Inventory_Alerts, YFS_Inventory_Alerts> {

	/**
	 * Built during class initialization, before any caller can reach getInstance.
	 */
	private static final YFS_Inventory_AlertsDBHome _instance = new YFS_Inventory_AlertsDBHome();

	protected YFS_Inventory_AlertsDBHome() {
		super("YFS_INVENTORY_ALERTS", YFS_Inventory_Alerts.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inventory_AlertsDBHome getInstance() {
		return _instance;
	}
}
