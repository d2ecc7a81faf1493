/*
 * Supplies the single YFCEntityDBHome for YPM_Pricing_Rule_Locale, built with the name
 * "YPM_PRICING_RULE_LOCALE" and reached through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Locale;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICING_RULE_LOCALE.
 */
public class YPM_Pricing_Rule_LocaleDBHome extends YFCEntityDBHome<YPM_Pricing_Rule_Locale, YPM_Pricing_Rule_Locale> {

	/**
	 * Built once during class initialization, so every getInstance call returns this object.
	 */
	private static final YPM_Pricing_Rule_LocaleDBHome _instance = new YPM_Pricing_Rule_LocaleDBHome();

	protected YPM_Pricing_Rule_LocaleDBHome() {
		super("YPM_PRICING_RULE_LOCALE", YPM_Pricing_Rule_Locale.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricing_Rule_LocaleDBHome getInstance() {
		return _instance;
	}
}
