/*
 * Represents one YFS_INVENTORY_SUPPLY_TYPE row: it ties the entity to its DBHome and reads the
 * ONHAND_SUPPLY column as a String through getString, keyed by the column name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inventory_Supply_TypeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INVENTORY_SUPPLY_TYPE.
 */
public class YFS_Inventory_Supply_Type extends YFCEntity<YFS_Inventory_Supply_Type> {

	public YFCEntityDBHome<YFS_Inventory_Supply_Type, ?> getDBHomeInstance() {
		return YFS_Inventory_Supply_TypeDBHome.getInstance();
	}

	/** ONHAND_SUPPLY. */
	public String getOnhand_Supply() {
		return getString("ONHAND_SUPPLY");
	}
}
