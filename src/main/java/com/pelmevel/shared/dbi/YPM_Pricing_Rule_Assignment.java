/*
 * Binds YPM_PRICING_RULE_ASSIGNMENT rows to their DB home; no getters are added, so columns are
 * read through the inherited entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_AssignmentDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICING_RULE_ASSIGNMENT.
 */
public class YPM_Pricing_Rule_Assignment extends YFCEntity<YPM_Pricing_Rule_Assignment> {

	public YFCEntityDBHome<YPM_Pricing_Rule_Assignment, ?> getDBHomeInstance() {
		return YPM_Pricing_Rule_AssignmentDBHome.getInstance();
	}
}
