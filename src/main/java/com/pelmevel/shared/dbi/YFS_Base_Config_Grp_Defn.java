/*
 * Entity for one row of YFS_BASE_CONFIG_GRP_DEFN that links the row class to its home and reads
 * the group name by column name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Base_Config_Grp_DefnDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_BASE_CONFIG_GRP_DEFN.
 */
public class YFS_Base_Config_Grp_Defn extends YFCEntity<YFS_Base_Config_Grp_Defn> {

	/**
	 * Returns the shared home instance, typed to this row class.
	 */
	public YFCEntityDBHome<YFS_Base_Config_Grp_Defn, ?> getDBHomeInstance() {
		return YFS_Base_Config_Grp_DefnDBHome.getInstance();
	}

	/** GROUP_NAME. */
	public String getGroup_Name() {
		return getString("GROUP_NAME");
	}
}
