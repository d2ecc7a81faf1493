package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Validation_RuleDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_VALIDATION_RULE.
 */
public class YFS_Validation_Rule extends YFCEntity<YFS_Validation_Rule> {

	public YFCEntityDBHome<YFS_Validation_Rule, ?> getDBHomeInstance() {
		return YFS_Validation_RuleDBHome.getInstance();
	}
}
