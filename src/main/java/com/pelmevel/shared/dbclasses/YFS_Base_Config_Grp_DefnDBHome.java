/*
 * Single shared home for YFS_BASE_CONFIG_GRP_DEFN, tied to the YFS_Base_Config_Grp_Defn entity
 * class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Base_Config_Grp_Defn;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_BASE_CONFIG_GRP_DEFN.
 */
public class YFS_Base_Config_Grp_DefnDBHome extends YFCEntityDBHome<YFS_Base_Config_Grp_Defn, YFS_Base_Config_Grp_Defn> {

	/**
	 * Created eagerly at class initialization, which the language runs once, so callers of
	 * getInstance share one object.
	 */
	private static final YFS_Base_Config_Grp_DefnDBHome _instance = new YFS_Base_Config_Grp_DefnDBHome();

	protected YFS_Base_Config_Grp_DefnDBHome() {
		super("YFS_BASE_CONFIG_GRP_DEFN", YFS_Base_Config_Grp_Defn.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Base_Config_Grp_DefnDBHome getInstance() {
		return _instance;
	}
}
