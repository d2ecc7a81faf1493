/*
 * Binds YPM_PRICING_RULE rows to the pricing-rule DB home and adds no column getters to the
 * inherited entity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICING_RULE.
 */
public class YPM_Pricing_Rule extends YFCEntity<YPM_Pricing_Rule> {

	public YFCEntityDBHome<YPM_Pricing_Rule, ?> getDBHomeInstance() {
		return YPM_Pricing_RuleDBHome.getInstance();
	}
}
