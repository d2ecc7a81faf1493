/*
 * Shared home for YFS_ATTRIBUTE; YFS_AttributeBase uses it to look up the derived-from attribute
 * by key and to create new attributes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ATTRIBUTE.
 */
public class YFS_AttributeDBHome extends YFCEntityDBHome<YFS_Attribute, YFS_Attribute> {

	/**
	 * Built once, so every caller shares it.
	 */
	private static final YFS_AttributeDBHome _instance = new YFS_AttributeDBHome();

	protected YFS_AttributeDBHome() {
		super("YFS_ATTRIBUTE", YFS_Attribute.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_AttributeDBHome getInstance() {
		return _instance;
	}
}
