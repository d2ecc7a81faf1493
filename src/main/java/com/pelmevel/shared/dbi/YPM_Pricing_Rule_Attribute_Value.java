/*
 * Binds YPM_PRICING_RULE_ATTRIBUTE_VALUE rows to their DB home; no getters are added, so columns
 * are read through the inherited entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Attribute_ValueDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICING_RULE_ATTRIBUTE_VALUE.
 */
public class YPM_Pricing_Rule_Attribute_Value extends YFCEntity<YPM_Pricing_Rule_Attribute_Value> {

	public YFCEntityDBHome<YPM_Pricing_Rule_Attribute_Value, ?> getDBHomeInstance() {
		return YPM_Pricing_Rule_Attribute_ValueDBHome.getInstance();
	}
}
