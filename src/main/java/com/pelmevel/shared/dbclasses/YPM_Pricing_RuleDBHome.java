/*
 * Supplies the single YFCEntityDBHome for YPM_Pricing_Rule, built with the name "YPM_PRICING_RULE"
 * and returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICING_RULE.
 */
public class YPM_Pricing_RuleDBHome extends YFCEntityDBHome<YPM_Pricing_Rule, YPM_Pricing_Rule> {

	/**
	 * Created once when the class is initialized and shared by every caller.
	 */
	private static final YPM_Pricing_RuleDBHome _instance = new YPM_Pricing_RuleDBHome();

	protected YPM_Pricing_RuleDBHome() {
		super("YPM_PRICING_RULE", YPM_Pricing_Rule.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricing_RuleDBHome getInstance() {
		return _instance;
	}
}
