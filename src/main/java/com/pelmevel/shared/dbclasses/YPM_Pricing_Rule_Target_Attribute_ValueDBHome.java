/*
 * Supplies the single YFCEntityDBHome for YPM_Pricing_Rule_Target_Attribute_Value, built with the
 * name "YPM_PRICING_RULE_TARGET_ATTRIBUTE_VALUE" and reached through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICING_RULE_TARGET_ATTRIBUTE_VALUE.
 */
public class YPM_Pricing_Rule_Target_Attribute_ValueDBHome extends YFCEntityDBHome<YPM_Pricing_Rule_Target_Attribute_Value, YPM_Pricing_Rule_Target_Attribute_Value> {

	/**
	 * Class initialization runs this initializer once, so every getInstance call returns this same
	 * object without locking.
	 */
	private static final YPM_Pricing_Rule_Target_Attribute_ValueDBHome _instance = new YPM_Pricing_Rule_Target_Attribute_ValueDBHome();

	protected YPM_Pricing_Rule_Target_Attribute_ValueDBHome() {
		super("YPM_PRICING_RULE_TARGET_ATTRIBUTE_VALUE", YPM_Pricing_Rule_Target_Attribute_Value.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricing_Rule_Target_Attribute_ValueDBHome getInstance() {
		return _instance;
	}
}
