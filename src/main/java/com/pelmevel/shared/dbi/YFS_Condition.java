/*
 * Gives read access to the id and value columns of a YFS_CONDITION row as strings, with
 * getDBHomeInstance supplying the table mapping.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ConditionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CONDITION.
 */
public class YFS_Condition extends YFCEntity<YFS_Condition> {

	public YFCEntityDBHome<YFS_Condition, ?> getDBHomeInstance() {
		return YFS_ConditionDBHome.getInstance();
	}

	/** CONDITION_ID. */
	public String getCondition_Id() {
		return getString("CONDITION_ID");
	}

	/** CONDITION_VALUE. */
	public String getCondition_Value() {
		return getString("CONDITION_VALUE");
	}
}
