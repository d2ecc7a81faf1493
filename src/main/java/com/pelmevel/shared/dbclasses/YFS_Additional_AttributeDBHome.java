/*
 * Binds the table name YFS_ADDITIONAL_ATTRIBUTE to the entity class YFS_Additional_Attribute in a
 * single home, which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ADDITIONAL_ATTRIBUTE.
 */
public class YFS_Additional_AttributeDBHome extends YFCEntityDBHome<YFS_Additional_Attribute, YFS_Additional_Attribute> {

	/**
	 * Created once, when the class is initialized, so it already exists before any getInstance
	 * call can return it.
	 */
	private static final YFS_Additional_AttributeDBHome _instance = new YFS_Additional_AttributeDBHome();

	protected YFS_Additional_AttributeDBHome() {
		super("YFS_ADDITIONAL_ATTRIBUTE", YFS_Additional_Attribute.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Additional_AttributeDBHome getInstance() {
		return _instance;
	}
}
