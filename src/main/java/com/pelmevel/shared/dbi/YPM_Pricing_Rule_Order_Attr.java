/*
 * Binds YPM_PRICING_RULE_ORDER_ATTR rows to their DB home and reads their order attribute text
 * value.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Order_AttrDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICING_RULE_ORDER_ATTR.
 */
public class YPM_Pricing_Rule_Order_Attr extends YFCEntity<YPM_Pricing_Rule_Order_Attr> {

	public YFCEntityDBHome<YPM_Pricing_Rule_Order_Attr, ?> getDBHomeInstance() {
		return YPM_Pricing_Rule_Order_AttrDBHome.getInstance();
	}

	/** ORDER_ATTRIBUTE_TEXT_VALUE. */
	public String getOrder_Attribute_Text_Value() {
		// Returned as a String by column name through the inherited getString, the same way as on
		// the price-list order attribute.
		return getString("ORDER_ATTRIBUTE_TEXT_VALUE");
	}
}
