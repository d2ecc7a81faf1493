/*
 * Hands the base home the YFS_COMMON_CODE_ATTRIBUTE table name and entity class and offers one
 * shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Common_Code_Attribute;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_COMMON_CODE_ATTRIBUTE.
 */
public class YFS_Common_Code_AttributeDBHome extends YFCEntityDBHome<YFS_Common_Code_Attribute, YFS_Common_Code_Attribute> {

	private static final YFS_Common_Code_AttributeDBHome _instance = new YFS_Common_Code_AttributeDBHome();

	protected YFS_Common_Code_AttributeDBHome() {
		// The class passed here is the same type used for both generic parameters.
		super("YFS_COMMON_CODE_ATTRIBUTE", YFS_Common_Code_Attribute.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Common_Code_AttributeDBHome getInstance() {
		return _instance;
	}
}
