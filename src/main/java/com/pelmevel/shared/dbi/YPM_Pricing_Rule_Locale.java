/*
 * Binds YPM_PRICING_RULE_LOCALE rows to their DB home; no getters are added, so columns are read
 * through inherited entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_LocaleDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICING_RULE_LOCALE.
 */
public class YPM_Pricing_Rule_Locale extends YFCEntity<YPM_Pricing_Rule_Locale> {

	public YFCEntityDBHome<YPM_Pricing_Rule_Locale, ?> getDBHomeInstance() {
		return YPM_Pricing_Rule_LocaleDBHome.getInstance();
	}
}
