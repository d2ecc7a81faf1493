/*
 * Binds YPM_PRICING_RULE_SELLER_ASSIGNMENT rows to their DB home; no getters are added, so columns
 * are read through the inherited entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Seller_AssignmentDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICING_RULE_SELLER_ASSIGNMENT.
 */
public class YPM_Pricing_Rule_Seller_Assignment extends YFCEntity<YPM_Pricing_Rule_Seller_Assignment> {

	public YFCEntityDBHome<YPM_Pricing_Rule_Seller_Assignment, ?> getDBHomeInstance() {
		return YPM_Pricing_Rule_Seller_AssignmentDBHome.getInstance();
	}
}
