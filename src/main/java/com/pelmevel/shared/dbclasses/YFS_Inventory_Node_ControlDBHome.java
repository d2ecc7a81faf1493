/*
 * Connects the YFS_INVENTORY_NODE_CONTROL table with the YFS_Inventory_Node_Control row class and
 * shares one home created at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Node_Control;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INVENTORY_NODE_CONTROL.
 */
public class YFS_Inventory_Node_ControlDBHome extends YFCEntityDBHome<YFS_Inventory_Node_Control, YFS_Inventory_Node_Control> {

	/**
	 * Held in a static final field, so the reference cannot be replaced after initialization.
	 */
	private static final YFS_Inventory_Node_ControlDBHome _instance = new YFS_Inventory_Node_ControlDBHome();

	protected YFS_Inventory_Node_ControlDBHome() {
		super("YFS_INVENTORY_NODE_CONTROL", YFS_Inventory_Node_Control.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inventory_Node_ControlDBHome getInstance() {
		return _instance;
	}
}
