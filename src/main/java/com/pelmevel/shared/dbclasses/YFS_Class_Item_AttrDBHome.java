/*
 * Ties the YFS_CLASS_ITEM_ATTR table name to its entity class through the base home constructor.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Class_Item_Attr;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CLASS_ITEM_ATTR.
 */
public class YFS_Class_Item_AttrDBHome extends YFCEntityDBHome<YFS_Class_Item_Attr, YFS_Class_Item_Attr> {

	private static final YFS_Class_Item_AttrDBHome _instance = new YFS_Class_Item_AttrDBHome();

	protected YFS_Class_Item_AttrDBHome() {
		super("YFS_CLASS_ITEM_ATTR", YFS_Class_Item_Attr.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Class_Item_AttrDBHome getInstance() {
		// Returns the object built at class initialization, so every call gets the same home.
		return _instance;
	}
}
