/*
 * Pairs the YFS_DATA_ACCESS_POLICY_RULES table with its entity class in the base home and exposes
 * one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Data_Access_Policy_Rules;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_DATA_ACCESS_POLICY_RULES.
 */
public class YFS_Data_Access_Policy_RulesDBHome extends YFCEntityDBHome<YFS_Data_Access_Policy_Rules, YFS_Data_Access_Policy_Rules> {

	private static final YFS_Data_Access_Policy_RulesDBHome _instance = new YFS_Data_Access_Policy_RulesDBHome();

	protected YFS_Data_Access_Policy_RulesDBHome() {
		super("YFS_DATA_ACCESS_POLICY_RULES", YFS_Data_Access_Policy_Rules.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Data_Access_Policy_RulesDBHome getInstance() {
		// Returns the static final object built at class load, so every caller shares it.
		return _instance;
	}
}
