/*
 * Represents one YFS_LOCALE row; it names the table's DBHome and reads the CURRENCY column as a
 * String through getString.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_LocaleDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_LOCALE.
 */
public class YFS_Locale extends YFCEntity<YFS_Locale> {

	public YFCEntityDBHome<YFS_Locale, ?> getDBHomeInstance() {
		return YFS_LocaleDBHome.getInstance();
	}

	/** CURRENCY. */
	public String getCurrency() {
		return getString("CURRENCY");
	}
}
