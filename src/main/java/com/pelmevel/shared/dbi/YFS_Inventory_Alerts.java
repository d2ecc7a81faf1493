/*
 * Maps one YFS_INVENTORY_ALERTS row onto the entity layer; its only member returns the DB home for
 * that table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inventory_AlertsDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INVENTORY_ALERTS.
 */
public class YFS_Inventory_Alerts extends YFCEntity<YFS_Inventory_Alerts> {

	public YFCEntityDBHome<YFS_Inventory_Alerts, ?> getDBHomeInstance() {
		return YFS_Inventory_AlertsDBHome.getInstance();
	}
}
