/*
 * Links the YFS_LABEL_PREFERENCE table to the YFS_Label_Preference row class and serves one home
 * object made at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Label_Preference;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_LABEL_PREFERENCE.
 */
public class YFS_Label_PreferenceDBHome extends YFCEntityDBHome<YFS_Label_Preference, YFS_Label_Preference> {

	/**
	 * Held in a static final field, so the same home is returned on every call.
	 */
	private static final YFS_Label_PreferenceDBHome _instance = new YFS_Label_PreferenceDBHome();

	protected YFS_Label_PreferenceDBHome() {
		super("YFS_LABEL_PREFERENCE", YFS_Label_Preference.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Label_PreferenceDBHome getInstance() {
		return _instance;
	}
}
