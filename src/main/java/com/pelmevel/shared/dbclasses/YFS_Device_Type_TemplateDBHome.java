/*
 * Gives the base home the YFS_DEVICE_TYPE_TEMPLATE table name and entity class and hands out one
 * home built at class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Device_Type_Template;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_DEVICE_TYPE_TEMPLATE.
 */
public class YFS_Device_Type_TemplateDBHome extends YFCEntityDBHome<YFS_Device_Type_Template, YFS_Device_Type_Template> {

	private static final YFS_Device_Type_TemplateDBHome _instance = new YFS_Device_Type_TemplateDBHome();

	protected YFS_Device_Type_TemplateDBHome() {
		super("YFS_DEVICE_TYPE_TEMPLATE", YFS_Device_Type_Template.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Device_Type_TemplateDBHome getInstance() {
		// Every call returns that same prebuilt object.
		return _instance;
	}
}
