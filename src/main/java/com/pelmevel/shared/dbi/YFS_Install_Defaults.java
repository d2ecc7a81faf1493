/*
 * Maps one YFS_INSTALL_DEFAULTS row and reads its LANGUAGE, COUNTRY and VARIANT columns by name,
 * each as a separate string.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Install_DefaultsDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INSTALL_DEFAULTS.
 */
public class YFS_Install_Defaults extends YFCEntity<YFS_Install_Defaults> {

	public YFCEntityDBHome<YFS_Install_Defaults, ?> getDBHomeInstance() {
		return YFS_Install_DefaultsDBHome.getInstance();
	}

	/** LANGUAGE. */
	public String getLanguage() {
		// No combined object is built here; callers put the three values together themselves.
		return getString("LANGUAGE");
	}

	/** COUNTRY. */
	public String getCountry() {
		return getString("COUNTRY");
	}

	/** VARIANT. */
	public String getVariant() {
		return getString("VARIANT");
	}
}
