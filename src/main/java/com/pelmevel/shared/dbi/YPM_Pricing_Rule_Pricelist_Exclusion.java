/*
 * Binds YPM_PRICING_RULE_PRICELIST_EXCLUSION rows to their DB home; no getters are added, so
 * columns are read through the inherited entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Pricelist_ExclusionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICING_RULE_PRICELIST_EXCLUSION.
 */
public class YPM_Pricing_Rule_Pricelist_Exclusion extends YFCEntity<YPM_Pricing_Rule_Pricelist_Exclusion> {

	public YFCEntityDBHome<YPM_Pricing_Rule_Pricelist_Exclusion, ?> getDBHomeInstance() {
		return YPM_Pricing_Rule_Pricelist_ExclusionDBHome.getInstance();
	}
}
