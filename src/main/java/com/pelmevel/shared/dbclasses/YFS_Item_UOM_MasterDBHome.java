/*
 * Connects the YFS_ITEM_UOM_MASTER table with the YFS_Item_UOM_Master row class and shares one
 * home built when the class loads.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item_UOM_Master;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ITEM_UOM_MASTER.
 */
public class YFS_Item_UOM_MasterDBHome extends YFCEntityDBHome<YFS_Item_UOM_Master, YFS_Item_UOM_Master> {

	/**
	 * Initialized eagerly, so getInstance never returns null.
	 */
	private static final YFS_Item_UOM_MasterDBHome _instance = new YFS_Item_UOM_MasterDBHome();

	protected YFS_Item_UOM_MasterDBHome() {
		super("YFS_ITEM_UOM_MASTER", YFS_Item_UOM_Master.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Item_UOM_MasterDBHome getInstance() {
		return _instance;
	}
}
