package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Batch_RuleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Productivity_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TASK_TYPE.
 */
public class YFS_Task_Type extends YFCEntity<YFS_Task_Type> {

	public YFCEntityDBHome<YFS_Task_Type, ?> getDBHomeInstance() {
		return YFS_Task_TypeDBHome.getInstance();
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** TASK_TYPE. */
	public String getTask_Type() {
		return getString("TASK_TYPE");
	}

	/** ACTIVITY_CODE. */
	public String getActivity_Code() {
		return getString("ACTIVITY_CODE");
	}

	/** ACTIVITY_GROUP_ID. */
	public String getActivity_Group_Id() {
		return getString("ACTIVITY_GROUP_ID");
	}

	/** PRODUCTIVITY_TYPE. */
	public String getProductivity_Type() {
		return getString("PRODUCTIVITY_TYPE");
	}

	/**
	 * The productivity type of the task type (same PRODUCTIVITY_TYPE and ORGANIZATION_CODE), or null when it has none.
	 */
	public YFS_Productivity_Type getProductivityType() {
		String type = getProductivity_Type();
		// A blank or all-space type counts as none, so no query runs for it.
		if (type == null || type.trim().length() == 0) {
			return null;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("PRODUCTIVITY_TYPE", "=", type);
		// The type is matched only within the task type's own organization.
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", getOrganization_Code());
		return YFS_Productivity_TypeDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/** BATCH_RULE_KEY. */
	public String getBatch_Rule_Key() {
		return getString("BATCH_RULE_KEY");
	}

	/**
	 * The batch rule of the task type (BATCH_RULE_KEY), or null when it has none.
	 */
	public YFS_Batch_Rule getBatchRule() {
		String key = getBatch_Rule_Key();
		// A blank or all-space key is treated like a missing one and gives null without a lookup.
		return key == null || key.trim().length() == 0 ? null : YFS_Batch_RuleDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/** MAX_USERS_ALLOWED: how many users may work on one primary task reference (0: no limit). */
	public long getMax_Users_Allowed() {
		return getLong("MAX_USERS_ALLOWED");
	}

	/** PRIMARY_TASK_REFERENCE: the XML name of the task attribute the user limit counts on. */
	public String getPrimary_Task_Reference() {
		return getString("PRIMARY_TASK_REFERENCE");
	}

	/** SOURCE_TASK_SUGGESTION (01: the user suggests the tasks). */
	public String getSource_Task_Suggestion() {
		return getString("SOURCE_TASK_SUGGESTION");
	}

	/** TASK_TYPE_PRIORITY. */
	public long getTask_Type_Priority() {
		return getLong("TASK_TYPE_PRIORITY");
	}

	/** VOICE_WORK_FLOW_ID: set for task types done by voice. */
	public String getVoice_Work_Flow_Id() {
		return getString("VOICE_WORK_FLOW_ID");
	}

	/** STANDARD_RATE: tasks per hour. */
	public long getStandard_Rate() {
		return getLong("STANDARD_RATE");
	}

	/** STANDARD_RATE_UOM. */
	public String getStandard_Rate_Uom() {
		return getString("STANDARD_RATE_UOM");
	}

	/** PRIMARY_EQUIPMENT_TYPE. */
	public String getPrimary_Equipment_Type() {
		return getString("PRIMARY_EQUIPMENT_TYPE");
	}

	/** The resource pools of the task type (YFS_TASK_TYPE_RES_POOL rows of its TASK_TYPE_KEY). */
	public java.util.List getTask_Type_Resource_PoolList() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// TASK_TYPE_KEY is read by column name, since the class has no getter for it.
		qb.appendString("TASK_TYPE_KEY", "=", getString("TASK_TYPE_KEY"));
		// Integer.MAX_VALUE lifts the row cap, so every pool of the type is returned. The list is
		// not kept, so each call queries again.
		return com.pelmevel.shared.dbclasses.YFS_Task_Type_Res_PoolDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE);
	}
}
