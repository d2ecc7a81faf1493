/*
 * Gives callers one shared home for YFS_ORG_THEME rows, built when the class is initialized.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Org_Theme;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORG_THEME.
 */
public class YFS_Org_ThemeDBHome extends YFCEntityDBHome<YFS_Org_Theme, YFS_Org_Theme> {

	/**
	 * Eager and final, so getInstance needs no null check or lock.
	 */
	private static final YFS_Org_ThemeDBHome _instance = new YFS_Org_ThemeDBHome();

	protected YFS_Org_ThemeDBHome() {
		super("YFS_ORG_THEME", YFS_Org_Theme.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Org_ThemeDBHome getInstance() {
		return _instance;
	}
}
