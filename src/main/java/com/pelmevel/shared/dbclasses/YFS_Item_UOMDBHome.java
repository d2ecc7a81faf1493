/*
 * Ties the YFS_ITEM_UOM table to the YFS_Item_UOM row class and exposes one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item_UOM;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ITEM_UOM.
 */
public class YFS_Item_UOMDBHome extends YFCEntityDBHome<YFS_Item_UOM, YFS_Item_UOM> {

	private static final YFS_Item_UOMDBHome _instance = new YFS_Item_UOMDBHome();

	protected YFS_Item_UOMDBHome() {
		// Gives YFCEntityDBHome the table name and row class it works with.
		super("YFS_ITEM_UOM", YFS_Item_UOM.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Item_UOMDBHome getInstance() {
		return _instance;
	}
}
