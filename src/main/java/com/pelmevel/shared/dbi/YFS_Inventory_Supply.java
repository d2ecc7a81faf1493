/*
 * Represents one YFS_INVENTORY_SUPPLY row; its only method returns YFS_Inventory_SupplyDBHome
 * through getInstance, with other behaviour inherited from YFCEntity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inventory_SupplyDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INVENTORY_SUPPLY.
 */
public class YFS_Inventory_Supply extends YFCEntity<YFS_Inventory_Supply> {

	public YFCEntityDBHome<YFS_Inventory_Supply, ?> getDBHomeInstance() {
		return YFS_Inventory_SupplyDBHome.getInstance();
	}
}
