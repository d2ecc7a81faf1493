/*
 * Holds one home for the YFS_REGION_LEVEL_ASSOC table, created when the class initializes and
 * shared through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Region_Level_Assoc;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_REGION_LEVEL_ASSOC.
 */
public class YFS_Region_Level_AssocDBHome extends YFCEntityDBHome<YFS_Region_Level_Assoc, YFS_Region_Level_Assoc> {

	private static final YFS_Region_Level_AssocDBHome _instance = new YFS_Region_Level_AssocDBHome();

	protected YFS_Region_Level_AssocDBHome() {
		// Gives the base the table name and row class; that class also fills both of its generic
		// slots.
		super("YFS_REGION_LEVEL_ASSOC", YFS_Region_Level_Assoc.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Region_Level_AssocDBHome getInstance() {
		return _instance;
	}
}
