/*
 * Associates the YFS_INVENTORY_TAG table with the YFS_Inventory_Tag row class and shares one home
 * made at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Tag;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INVENTORY_TAG.
 */
public class YFS_Inventory_TagDBHome extends YFCEntityDBHome<YFS_Inventory_Tag, YFS_Inventory_Tag> {

	private static final YFS_Inventory_TagDBHome _instance = new YFS_Inventory_TagDBHome();

	protected YFS_Inventory_TagDBHome() {
		super("YFS_INVENTORY_TAG", YFS_Inventory_Tag.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inventory_TagDBHome getInstance() {
		// Returns the eagerly built static home and performs no other work.
		return _instance;
	}
}
