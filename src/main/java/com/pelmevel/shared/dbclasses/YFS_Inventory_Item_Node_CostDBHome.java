/*
 * Joins the YFS_INVENTORY_ITEM_NODE_COST table to the YFS_Inventory_Item_Node_Cost row class and
 * keeps one shared home built when the class initializes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Item_Node_Cost;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INVENTORY_ITEM_NODE_COST.
 */
public class YFS_Inventory_Item_Node_CostDBHome extends YFCEntityDBHome<YFS_Inventory_Item_Node_Cost, YFS_Inventory_Item_Node_Cost> {

	/**
	 * Created eagerly with the class, so repeated getInstance calls return this same home.
	 */
	private static final YFS_Inventory_Item_Node_CostDBHome _instance = new YFS_Inventory_Item_Node_CostDBHome();

	protected YFS_Inventory_Item_Node_CostDBHome() {
		super("YFS_INVENTORY_ITEM_NODE_COST", YFS_Inventory_Item_Node_Cost.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inventory_Item_Node_CostDBHome getInstance() {
		return _instance;
	}
}
