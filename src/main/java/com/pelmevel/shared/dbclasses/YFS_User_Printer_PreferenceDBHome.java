/*
 * Holds the one shared YFCEntityDBHome that is built with the name "YFS_USER_PRINTER_PREFERENCE"
 * and the YFS_User_Printer_Preference class, and hands it out through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_User_Printer_Preference;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_USER_PRINTER_PREFERENCE.
 */
public class YFS_User_Printer_PreferenceDBHome extends YFCEntityDBHome<YFS_User_Printer_Preference, YFS_User_Printer_Preference> {

	/**
	 * Created once when the class is initialized, so every getInstance call returns this same
	 * object.
	 */
	private static final YFS_User_Printer_PreferenceDBHome _instance = new YFS_User_Printer_PreferenceDBHome();

	protected YFS_User_Printer_PreferenceDBHome() {
		super("YFS_USER_PRINTER_PREFERENCE", YFS_User_Printer_Preference.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_User_Printer_PreferenceDBHome getInstance() {
		return _instance;
	}
}
