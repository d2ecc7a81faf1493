/*
 * Keeps one YFCEntityDBHome for YPM_Pricing_Rule_Order_Attr, built with the name
 * "YPM_PRICING_RULE_ORDER_ATTR", and returns it from getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Order_Attr;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICING_RULE_ORDER_ATTR.
 */
public class YPM_Pricing_Rule_Order_AttrDBHome extends YFCEntityDBHome<YPM_Pricing_Rule_Order_Attr, YPM_Pricing_Rule_Order_Attr> {

	/**
	 * Class initialization runs this initializer once, so every getInstance call returns this same
	 * object.
	 */
	private static final YPM_Pricing_Rule_Order_AttrDBHome _instance = new YPM_Pricing_Rule_Order_AttrDBHome();

	protected YPM_Pricing_Rule_Order_AttrDBHome() {
		super("YPM_PRICING_RULE_ORDER_ATTR", YPM_Pricing_Rule_Order_Attr.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricing_Rule_Order_AttrDBHome getInstance() {
		return _instance;
	}
}
