/*
 * Supplies the single YFCEntityDBHome for YPM_Pricing_Rule_Pricelist_Exclusion, built with the
 * name "YPM_PRICING_RULE_PRICELIST_EXCLUSION" and returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Pricelist_Exclusion;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICING_RULE_PRICELIST_EXCLUSION.
 */
public class YPM_Pricing_Rule_Pricelist_ExclusionDBHome extends YFCEntityDBHome<YPM_Pricing_Rule_Pricelist_Exclusion, YPM_Pricing_Rule_Pricelist_Exclusion> {

	/**
	 * Created once when the class is initialized, so getInstance needs no lock and never hands out
	 * a second object.
	 */
	private static final YPM_Pricing_Rule_Pricelist_ExclusionDBHome _instance = new YPM_Pricing_Rule_Pricelist_ExclusionDBHome();

	protected YPM_Pricing_Rule_Pricelist_ExclusionDBHome() {
		super("YPM_PRICING_RULE_PRICELIST_EXCLUSION", YPM_Pricing_Rule_Pricelist_Exclusion.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricing_Rule_Pricelist_ExclusionDBHome getInstance() {
		return _instance;
	}
}
