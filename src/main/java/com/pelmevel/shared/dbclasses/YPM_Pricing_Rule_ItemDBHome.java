/*
 * Keeps one YFCEntityDBHome for YPM_Pricing_Rule_Item, built with the name
 * "YPM_PRICING_RULE_ITEM", and hands it out through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Item;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICING_RULE_ITEM.
 */
public class YPM_Pricing_Rule_ItemDBHome extends YFCEntityDBHome<YPM_Pricing_Rule_Item, YPM_Pricing_Rule_Item> {

	/**
	 * Created once when the class is initialized, and shared by all callers.
	 */
	private static final YPM_Pricing_Rule_ItemDBHome _instance = new YPM_Pricing_Rule_ItemDBHome();

	protected YPM_Pricing_Rule_ItemDBHome() {
		super("YPM_PRICING_RULE_ITEM", YPM_Pricing_Rule_Item.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricing_Rule_ItemDBHome getInstance() {
		return _instance;
	}
}
