/*
 * Ties the YFS_CONDITION table to its entity class in the base home and exposes one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Condition;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CONDITION.
 */
public class YFS_ConditionDBHome extends YFCEntityDBHome<YFS_Condition, YFS_Condition> {

	/**
	 * Initialized once at class load and never reassigned.
	 */
	private static final YFS_ConditionDBHome _instance = new YFS_ConditionDBHome();

	protected YFS_ConditionDBHome() {
		super("YFS_CONDITION", YFS_Condition.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_ConditionDBHome getInstance() {
		return _instance;
	}
}
