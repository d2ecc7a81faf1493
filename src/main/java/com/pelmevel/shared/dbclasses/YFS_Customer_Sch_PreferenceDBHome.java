/*
 * Pairs the YFS_CUSTOMER_SCH_PREFERENCE table with its entity class via the base home and exposes
 * one eagerly built home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer_Sch_Preference;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CUSTOMER_SCH_PREFERENCE.
 */
public class YFS_Customer_Sch_PreferenceDBHome extends YFCEntityDBHome<YFS_Customer_Sch_Preference, YFS_Customer_Sch_Preference> {

	/**
	 * Static final and set at class initialization, so every getInstance call shares it.
	 */
	private static final YFS_Customer_Sch_PreferenceDBHome _instance = new YFS_Customer_Sch_PreferenceDBHome();

	protected YFS_Customer_Sch_PreferenceDBHome() {
		super("YFS_CUSTOMER_SCH_PREFERENCE", YFS_Customer_Sch_Preference.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Customer_Sch_PreferenceDBHome getInstance() {
		return _instance;
	}
}
