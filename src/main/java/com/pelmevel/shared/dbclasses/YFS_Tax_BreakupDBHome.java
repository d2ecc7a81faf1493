/*
 * Ties YFS_TAX_BREAKUP to the YFS_Tax_Breakup class and keeps one shared home that getInstance
 * returns.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Tax_Breakup;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TAX_BREAKUP.
 */
public class YFS_Tax_BreakupDBHome extends YFCEntityDBHome<YFS_Tax_Breakup, YFS_Tax_Breakup> {

	private static final YFS_Tax_BreakupDBHome _instance = new YFS_Tax_BreakupDBHome();

	protected YFS_Tax_BreakupDBHome() {
		// Table name and entity class are forwarded to the superclass unchanged.
		super("YFS_TAX_BREAKUP", YFS_Tax_Breakup.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Tax_BreakupDBHome getInstance() {
		return _instance;
	}
}
