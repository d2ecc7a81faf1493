/*
 * Ties the YFS_ENTITY_CUSTOM_ATTRIBUTE table to its entity class through the base home and offers
 * one home built at class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Entity_Custom_Attribute;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ENTITY_CUSTOM_ATTRIBUTE.
 */
public class YFS_Entity_Custom_AttributeDBHome extends YFCEntityDBHome<YFS_Entity_Custom_Attribute, YFS_Entity_Custom_Attribute> {

	private static final YFS_Entity_Custom_AttributeDBHome _instance = new YFS_Entity_Custom_AttributeDBHome();

	protected YFS_Entity_Custom_AttributeDBHome() {
		// The same entity class is used for both generic parameters and passed here.
		super("YFS_ENTITY_CUSTOM_ATTRIBUTE", YFS_Entity_Custom_Attribute.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Entity_Custom_AttributeDBHome getInstance() {
		return _instance;
	}
}
