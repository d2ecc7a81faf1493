/*
 * Entity for one row of YFS_BATCH_RULE that reads the rule key and the task cap per batch through
 * inherited getters.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Batch_RuleDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_BATCH_RULE.
 */
public class YFS_Batch_Rule extends YFCEntity<YFS_Batch_Rule> {

	public YFCEntityDBHome<YFS_Batch_Rule, ?> getDBHomeInstance() {
		return YFS_Batch_RuleDBHome.getInstance();
	}

	/** BATCH_RULE_KEY. */
	public String getBatch_Rule_Key() {
		return getString("BATCH_RULE_KEY");
	}

	/** MAX_TASKS_PER_BATCH. */
	public long getMax_Tasks_Per_Batch() {
		// Returned as a primitive long, so callers always get a number rather than a nullable
		// object.
		return getLong("MAX_TASKS_PER_BATCH");
	}
}
