/*
 * Single shared home for YFS_REGION_MATCH_PREF rows, tied to the YFS_Region_Match_Pref class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Region_Match_Pref;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_REGION_MATCH_PREF.
 */
public class YFS_Region_Match_PrefDBHome extends YFCEntityDBHome<YFS_Region_Match_Pref, YFS_Region_Match_Pref> {

	/**
	 * Built once at class initialization; the final field keeps every getInstance call on this
	 * object.
	 */
	private static final YFS_Region_Match_PrefDBHome _instance = new YFS_Region_Match_PrefDBHome();

	protected YFS_Region_Match_PrefDBHome() {
		super("YFS_REGION_MATCH_PREF", YFS_Region_Match_Pref.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Region_Match_PrefDBHome getInstance() {
		return _instance;
	}
}
