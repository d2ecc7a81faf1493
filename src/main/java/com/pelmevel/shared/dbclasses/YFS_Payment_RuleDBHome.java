/*
 * One eagerly built home for the YFS_PAYMENT_RULE table, shared through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Payment_Rule;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PAYMENT_RULE.
 */
public class YFS_Payment_RuleDBHome extends YFCEntityDBHome<YFS_Payment_Rule, YFS_Payment_Rule> {

	private static final YFS_Payment_RuleDBHome _instance = new YFS_Payment_RuleDBHome();

	protected YFS_Payment_RuleDBHome() {
		// Table name and row class go to the base; YFS_Payment_Rule fills both of its type
		// parameters.
		super("YFS_PAYMENT_RULE", YFS_Payment_Rule.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Payment_RuleDBHome getInstance() {
		return _instance;
	}
}
