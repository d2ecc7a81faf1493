/*
 * Gives the base home the YFS_CUSTOMER_SLOT_PREFERENCE table name and its entity class and serves
 * one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer_Slot_Preference;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CUSTOMER_SLOT_PREFERENCE.
 */
public class YFS_Customer_Slot_PreferenceDBHome extends YFCEntityDBHome<YFS_Customer_Slot_Preference, YFS_Customer_Slot_Preference> {

	private static final YFS_Customer_Slot_PreferenceDBHome _instance = new YFS_Customer_Slot_PreferenceDBHome();

	protected YFS_Customer_Slot_PreferenceDBHome() {
		super("YFS_CUSTOMER_SLOT_PREFERENCE", YFS_Customer_Slot_Preference.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Customer_Slot_PreferenceDBHome getInstance() {
		// Returns the object created when the class loaded; no new home is made here.
		return _instance;
	}
}
