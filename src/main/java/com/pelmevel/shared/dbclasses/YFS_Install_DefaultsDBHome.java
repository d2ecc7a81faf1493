/*
 * Binds the YFS_INSTALL_DEFAULTS table to its YFS_Install_Defaults row class and hands callers one
 * shared home object through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Install_Defaults;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INSTALL_DEFAULTS.
 */
public class YFS_Install_DefaultsDBHome extends YFCEntityDBHome<YFS_Install_Defaults, YFS_Install_Defaults> {

	/**
	 * Created once when the class is initialized, so every getInstance call returns this same
	 * object.
	 */
	private static final YFS_Install_DefaultsDBHome _instance = new YFS_Install_DefaultsDBHome();

	protected YFS_Install_DefaultsDBHome() {
		super("YFS_INSTALL_DEFAULTS", YFS_Install_Defaults.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Install_DefaultsDBHome getInstance() {
		return _instance;
	}
}
