/*
 * Maps YFS_TRANSFORMATION_CONFIG to the YFS_Transformation_Config class and gives every
 * getInstance caller the same home object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Transformation_Config;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TRANSFORMATION_CONFIG.
 */
public class YFS_Transformation_ConfigDBHome extends YFCEntityDBHome<YFS_Transformation_Config, YFS_Transformation_Config> {

	private static final YFS_Transformation_ConfigDBHome _instance = new YFS_Transformation_ConfigDBHome();

	protected YFS_Transformation_ConfigDBHome() {
		// Both the table name literal and the class literal reach the superclass as given.
		super("YFS_TRANSFORMATION_CONFIG", YFS_Transformation_Config.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Transformation_ConfigDBHome getInstance() {
		return _instance;
	}
}
