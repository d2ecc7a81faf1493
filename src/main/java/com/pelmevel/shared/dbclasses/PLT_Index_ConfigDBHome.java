/*
 * Binds the table name PLT_INDEX_CONFIG to the entity class PLT_Index_Config in a single home,
 * which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.PLT_Index_Config;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of PLT_INDEX_CONFIG.
 */
public class PLT_Index_ConfigDBHome extends YFCEntityDBHome<PLT_Index_Config, PLT_Index_Config> {

	private static final PLT_Index_ConfigDBHome _instance = new PLT_Index_ConfigDBHome();

	/**
	 * Protected, so only this package and subclasses can create a further home.
	 */
	protected PLT_Index_ConfigDBHome() {
		super("PLT_INDEX_CONFIG", PLT_Index_Config.class);
	}

	/**
	 * The single instance.
	 */
	public static PLT_Index_ConfigDBHome getInstance() {
		return _instance;
	}
}
