/*
 * Wraps one YFS_USER_PRINTER_PREFERENCE row as an entity; its only own member returns the table's
 * DB home, and column access is inherited.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_User_Printer_PreferenceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_USER_PRINTER_PREFERENCE.
 */
public class YFS_User_Printer_Preference extends YFCEntity<YFS_User_Printer_Preference> {

	public YFCEntityDBHome<YFS_User_Printer_Preference, ?> getDBHomeInstance() {
		return YFS_User_Printer_PreferenceDBHome.getInstance();
	}
}
