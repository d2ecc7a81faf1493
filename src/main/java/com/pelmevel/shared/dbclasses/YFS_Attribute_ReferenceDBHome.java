/*
 * Shared home for YFS_ATTRIBUTE_REFERENCE; YFS_AttributeBase reads an attribute's reference row
 * through it by primary key, skipping the lookup when the key is blank.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Attribute_Reference;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ATTRIBUTE_REFERENCE.
 */
public class YFS_Attribute_ReferenceDBHome extends YFCEntityDBHome<YFS_Attribute_Reference, YFS_Attribute_Reference> {

	/**
	 * Built once and shared by all callers.
	 */
	private static final YFS_Attribute_ReferenceDBHome _instance = new YFS_Attribute_ReferenceDBHome();

	protected YFS_Attribute_ReferenceDBHome() {
		super("YFS_ATTRIBUTE_REFERENCE", YFS_Attribute_Reference.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Attribute_ReferenceDBHome getInstance() {
		return _instance;
	}
}
