/*
 * Maps one YFS_INVENTORY_ITEM row as a YFCEntity; its single own method returns the table's
 * DBHome, obtained through getInstance on each call.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inventory_ItemDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INVENTORY_ITEM.
 */
public class YFS_Inventory_Item extends YFCEntity<YFS_Inventory_Item> {

	public YFCEntityDBHome<YFS_Inventory_Item, ?> getDBHomeInstance() {
		return YFS_Inventory_ItemDBHome.getInstance();
	}
}
