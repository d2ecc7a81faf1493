/*
 * Wraps a YFS_RULES row, returning its DB home and reading the document type and the rule set
 * value as strings by column name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_RulesDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_RULES.
 */
public class YFS_Rules extends YFCEntity<YFS_Rules> {

	public YFCEntityDBHome<YFS_Rules, ?> getDBHomeInstance() {
		return YFS_RulesDBHome.getInstance();
	}

	/** DOCUMENT_TYPE. */
	public String getDocument_Type() {
		return getString("DOCUMENT_TYPE");
	}

	/** RULE_SET_VALUE. */
	public String getRule_Set_Value() {
		return getString("RULE_SET_VALUE");
	}
}
