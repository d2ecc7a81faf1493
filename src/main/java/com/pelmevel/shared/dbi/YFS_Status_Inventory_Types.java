/*
 * Maps one YFS_STATUS_INVENTORY_TYPES row with no column getters of its own, so its columns are
 * read through the inherited YFCEntity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Status_Inventory_TypesDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_STATUS_INVENTORY_TYPES.
 */
public class YFS_Status_Inventory_Types extends YFCEntity<YFS_Status_Inventory_Types> {

	public YFCEntityDBHome<YFS_Status_Inventory_Types, ?> getDBHomeInstance() {
		return YFS_Status_Inventory_TypesDBHome.getInstance();
	}
}
