/*
 * Maps one YFS_INVENTORY_DEMAND row onto the entity layer; its only member returns the DB home
 * serving that table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inventory_DemandDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INVENTORY_DEMAND.
 */
public class YFS_Inventory_Demand extends YFCEntity<YFS_Inventory_Demand> {

	public YFCEntityDBHome<YFS_Inventory_Demand, ?> getDBHomeInstance() {
		return YFS_Inventory_DemandDBHome.getInstance();
	}
}
