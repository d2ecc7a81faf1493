/*
 * Shared home for YFS_ATTR_ALLOWED_VALUE; YFS_AttributeBase reads an attribute's allowed values
 * with its listWithWhere and makes new ones with newEntityInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Attr_Allowed_Value;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.customdb.YFS_Attr_Allowed_ValueImpl;

/**
 * The home of YFS_ATTR_ALLOWED_VALUE.
 */
public class YFS_Attr_Allowed_ValueDBHome extends YFCEntityDBHome<YFS_Attr_Allowed_Value, YFS_Attr_Allowed_Value> {

	private static final YFS_Attr_Allowed_ValueDBHome _instance = new YFS_Attr_Allowed_ValueDBHome();

	protected YFS_Attr_Allowed_ValueDBHome() {
		// Passes the customdb implementation class as the entity class, not the dbi type named in
		// the generics.
		super("YFS_ATTR_ALLOWED_VALUE", YFS_Attr_Allowed_ValueImpl.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Attr_Allowed_ValueDBHome getInstance() {
		return _instance;
	}
}
