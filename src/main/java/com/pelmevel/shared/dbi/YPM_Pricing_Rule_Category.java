/*
 * Binds YPM_PRICING_RULE_CATEGORY rows to their DB home; no getters are added, so columns are read
 * through inherited entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_CategoryDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICING_RULE_CATEGORY.
 */
public class YPM_Pricing_Rule_Category extends YFCEntity<YPM_Pricing_Rule_Category> {

	public YFCEntityDBHome<YPM_Pricing_Rule_Category, ?> getDBHomeInstance() {
		return YPM_Pricing_Rule_CategoryDBHome.getInstance();
	}
}
