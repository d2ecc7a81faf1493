/*
 * One home for YFS_BATCH_RULE, made eagerly when the class initializes and shared through
 * getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Batch_Rule;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_BATCH_RULE.
 */
public class YFS_Batch_RuleDBHome extends YFCEntityDBHome<YFS_Batch_Rule, YFS_Batch_Rule> {

	private static final YFS_Batch_RuleDBHome _instance = new YFS_Batch_RuleDBHome();

	protected YFS_Batch_RuleDBHome() {
		// Binds the table name to the YFS_Batch_Rule class.
		super("YFS_BATCH_RULE", YFS_Batch_Rule.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Batch_RuleDBHome getInstance() {
		return _instance;
	}
}
