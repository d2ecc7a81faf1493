/*
 * Wraps a YFS_ALLOCATION_RULE row and exposes only its rule ID, read as text from the inherited
 * column store, with the home singleton naming the table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Allocation_RuleDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ALLOCATION_RULE.
 */
public class YFS_Allocation_Rule extends YFCEntity<YFS_Allocation_Rule> {

	public YFCEntityDBHome<YFS_Allocation_Rule, ?> getDBHomeInstance() {
		return YFS_Allocation_RuleDBHome.getInstance();
	}

	/** ALLOCATION_RULE_ID. */
	public String getAllocation_Rule_Id() {
		return getString("ALLOCATION_RULE_ID");
	}
}
