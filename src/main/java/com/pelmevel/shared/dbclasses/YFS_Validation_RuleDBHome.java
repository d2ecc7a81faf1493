/*
 * Keeps one YFCEntityDBHome for YFS_Validation_Rule, built with the name "YFS_VALIDATION_RULE",
 * and returns it from getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Validation_Rule;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_VALIDATION_RULE.
 */
public class YFS_Validation_RuleDBHome extends YFCEntityDBHome<YFS_Validation_Rule, YFS_Validation_Rule> {

	/**
	 * Created once when the class is initialized and shared by all callers.
	 */
	private static final YFS_Validation_RuleDBHome _instance = new YFS_Validation_RuleDBHome();

	protected YFS_Validation_RuleDBHome() {
		super("YFS_VALIDATION_RULE", YFS_Validation_Rule.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Validation_RuleDBHome getInstance() {
		return _instance;
	}
}
