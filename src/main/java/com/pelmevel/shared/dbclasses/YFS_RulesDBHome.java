/*
 * Single eagerly built home for the YFS_RULES table, shared through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Rules;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_RULES.
 */
public class YFS_RulesDBHome extends YFCEntityDBHome<YFS_Rules, YFS_Rules> {

	/**
	 * Final, so it is never replaced after initialization.
	 */
	private static final YFS_RulesDBHome _instance = new YFS_RulesDBHome();

	protected YFS_RulesDBHome() {
		super("YFS_RULES", YFS_Rules.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_RulesDBHome getInstance() {
		return _instance;
	}
}
