/*
 * Binds YPM_PRICING_RULE_ITEM rows to their DB home and adds no column getters to the inherited
 * entity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_ItemDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICING_RULE_ITEM.
 */
public class YPM_Pricing_Rule_Item extends YFCEntity<YPM_Pricing_Rule_Item> {

	public YFCEntityDBHome<YPM_Pricing_Rule_Item, ?> getDBHomeInstance() {
		return YPM_Pricing_Rule_ItemDBHome.getInstance();
	}
}
