/*
 * Represents one YFS_INVENTORY_ITEM_NODE_COST row; beyond what YFCEntity supplies, it only names
 * its home, YFS_Inventory_Item_Node_CostDBHome, fetched through getInstance whenever asked.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inventory_Item_Node_CostDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INVENTORY_ITEM_NODE_COST.
 */
public class YFS_Inventory_Item_Node_Cost extends YFCEntity<YFS_Inventory_Item_Node_Cost> {

	public YFCEntityDBHome<YFS_Inventory_Item_Node_Cost, ?> getDBHomeInstance() {
		return YFS_Inventory_Item_Node_CostDBHome.getInstance();
	}
}
