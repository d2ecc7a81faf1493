/*
 * Supplies the single YFCEntityDBHome for YPM_Pricing_Rule_Category, built with the name
 * "YPM_PRICING_RULE_CATEGORY" and returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Category;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICING_RULE_CATEGORY.
 */
public class YPM_Pricing_Rule_CategoryDBHome extends YFCEntityDBHome<YPM_Pricing_Rule_Category, YPM_Pricing_Rule_Category> {

	/**
	 * Built once during class initialization, so every getInstance call returns this same object.
	 */
	private static final YPM_Pricing_Rule_CategoryDBHome _instance = new YPM_Pricing_Rule_CategoryDBHome();

	protected YPM_Pricing_Rule_CategoryDBHome() {
		super("YPM_PRICING_RULE_CATEGORY", YPM_Pricing_Rule_Category.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricing_Rule_CategoryDBHome getInstance() {
		return _instance;
	}
}
