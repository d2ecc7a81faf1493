/*
 * Represents one YFS_INVENTORY_MONITOR_RULES row: it ties the entity to its DBHome and reads the
 * INVENTORY_MONITOR_RULE column as a String through getString, using the column name as the key.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inventory_Monitor_RulesDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INVENTORY_MONITOR_RULES.
 */
public class YFS_Inventory_Monitor_Rules extends YFCEntity<YFS_Inventory_Monitor_Rules> {

	public YFCEntityDBHome<YFS_Inventory_Monitor_Rules, ?> getDBHomeInstance() {
		return YFS_Inventory_Monitor_RulesDBHome.getInstance();
	}

	/** INVENTORY_MONITOR_RULE. */
	public String getInventory_Monitor_Rule() {
		return getString("INVENTORY_MONITOR_RULE");
	}
}
