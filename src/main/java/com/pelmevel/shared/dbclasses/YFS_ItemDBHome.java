/*
 * Binds the YFS_ITEM table to the YFS_Item row class and provides one shared home object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ITEM.
 */
public class YFS_ItemDBHome extends YFCEntityDBHome<YFS_Item, YFS_Item> {

	private static final YFS_ItemDBHome _instance = new YFS_ItemDBHome();

	protected YFS_ItemDBHome() {
		// Hands the table name and row class to the base home.
		super("YFS_ITEM", YFS_Item.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_ItemDBHome getInstance() {
		return _instance;
	}
}
