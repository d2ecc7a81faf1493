/*
 * Keeps one YFCEntityDBHome for YPM_Pricing_Rule_Target_Category, built with the name
 * "YPM_PRICING_RULE_TARGET_CATEGORY", and returns it from getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Category;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICING_RULE_TARGET_CATEGORY.
 */
public class YPM_Pricing_Rule_Target_CategoryDBHome extends YFCEntityDBHome<YPM_Pricing_Rule_Target_Category, YPM_Pricing_Rule_Target_Category> {

	/**
	 * Created once when the class is initialized, so getInstance needs no lock and every caller
	 * shares this object.
	 */
	private static final YPM_Pricing_Rule_Target_CategoryDBHome _instance = new YPM_Pricing_Rule_Target_CategoryDBHome();

	protected YPM_Pricing_Rule_Target_CategoryDBHome() {
		super("YPM_PRICING_RULE_TARGET_CATEGORY", YPM_Pricing_Rule_Target_Category.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricing_Rule_Target_CategoryDBHome getInstance() {
		return _instance;
	}
}
