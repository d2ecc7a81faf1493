/*
 * Binds the table name YFS_ALLOCATION_RULE to the entity class YFS_Allocation_Rule in a single
 * home, which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Allocation_Rule;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ALLOCATION_RULE.
 */
public class YFS_Allocation_RuleDBHome extends YFCEntityDBHome<YFS_Allocation_Rule, YFS_Allocation_Rule> {

	private static final YFS_Allocation_RuleDBHome _instance = new YFS_Allocation_RuleDBHome();

	protected YFS_Allocation_RuleDBHome() {
		// Passes the table name and its entity class to YFCEntityDBHome; this class adds no other
		// behaviour.
		super("YFS_ALLOCATION_RULE", YFS_Allocation_Rule.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Allocation_RuleDBHome getInstance() {
		return _instance;
	}
}
