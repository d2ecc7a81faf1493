/*
 * Binds YPM_PRICING_RULE_ACTION rows to their DB home; no getters are added, so columns are read
 * through inherited entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_ActionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICING_RULE_ACTION.
 */
public class YPM_Pricing_Rule_Action extends YFCEntity<YPM_Pricing_Rule_Action> {

	public YFCEntityDBHome<YPM_Pricing_Rule_Action, ?> getDBHomeInstance() {
		return YPM_Pricing_Rule_ActionDBHome.getInstance();
	}
}
