/*
 * Exposes a YFS_PRODUCTIVITY_TYPE row as typed reads by column name. The numeric time standards
 * come back as doubles: a maximum idle time and allowed minutes per task, item, source and target
 * aisle and location, case, pallet and unit. Seven planned-minutes figures follow, for batch,
 * pallet, case, item, unit, unit weight and task. Each has its own string applicability flag
 * column, and the class pairs them only by name and order; nothing here links a flag to its
 * figure.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Productivity_TypeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PRODUCTIVITY_TYPE.
 */
public class YFS_Productivity_Type extends YFCEntity<YFS_Productivity_Type> {

	public YFCEntityDBHome<YFS_Productivity_Type, ?> getDBHomeInstance() {
		return YFS_Productivity_TypeDBHome.getInstance();
	}

	/** PRODUCTIVITY_TYPE. */
	public String getProductivity_Type() {
		return getString("PRODUCTIVITY_TYPE");
	}

	/** MAX_IDLE_TIME_BETWEEN_TASKS. */
	public double getMax_Idle_Time_Between_Tasks() {
		// Numeric standards use getDouble and so return a primitive double, while the
		// applicability flags below use getString and can carry any stored text.
		return getDouble("MAX_IDLE_TIME_BETWEEN_TASKS");
	}

	/** ALLOWED_MINS_PER_TASK. */
	public double getAllowed_Mins_Per_Task() {
		return getDouble("ALLOWED_MINS_PER_TASK");
	}

	/** ALLOWED_MINS_PER_ITEM. */
	public double getAllowed_Mins_Per_Item() {
		return getDouble("ALLOWED_MINS_PER_ITEM");
	}

	/** ALLOWED_MINS_PER_SOURCE_AISLE. */
	public double getAllowed_Mins_Per_Source_Aisle() {
		return getDouble("ALLOWED_MINS_PER_SOURCE_AISLE");
	}

	/** ALLOWED_MINS_PER_SOURCE_LOCN. */
	public double getAllowed_Mins_Per_Source_Locn() {
		return getDouble("ALLOWED_MINS_PER_SOURCE_LOCN");
	}

	/** ALLOWED_MINS_PER_TARGET_AISLE. */
	public double getAllowed_Mins_Per_Target_Aisle() {
		return getDouble("ALLOWED_MINS_PER_TARGET_AISLE");
	}

	/** ALLOWED_MINS_PER_TARGET_LOCN. */
	public double getAllowed_Mins_Per_Target_Locn() {
		return getDouble("ALLOWED_MINS_PER_TARGET_LOCN");
	}

	/** ALLOWED_MINS_PER_CASE. */
	public double getAllowed_Mins_Per_Case() {
		return getDouble("ALLOWED_MINS_PER_CASE");
	}

	/** ALLOWED_MINS_PER_PALLET. */
	public double getAllowed_Mins_Per_Pallet() {
		return getDouble("ALLOWED_MINS_PER_PALLET");
	}

	/** ALLOWED_MINS_PER_UNIT. */
	public double getAllowed_Mins_Per_Unit() {
		return getDouble("ALLOWED_MINS_PER_UNIT");
	}

	/** IS_PLANNED_PER_BATCH_APPL. */
	public String getIs_Planned_Per_Batch_Appl() {
		// The flag is handed back as the raw string, and no getter in this class checks it. A
		// caller reading getPlanned_Mins_Per_Batch must test this flag itself to know whether the
		// figure applies.
		return getString("IS_PLANNED_PER_BATCH_APPL");
	}

	/** PLANNED_MINS_PER_BATCH. */
	public double getPlanned_Mins_Per_Batch() {
		// Returned regardless of the batch flag's value, so a figure is read even when its flag
		// says the planned time does not apply.
		return getDouble("PLANNED_MINS_PER_BATCH");
	}

	/** IS_PLANNED_PER_PALLET_APPL. */
	public String getIs_Planned_Per_Pallet_Appl() {
		return getString("IS_PLANNED_PER_PALLET_APPL");
	}

	/** PLANNED_MINS_PER_PALLET. */
	public double getPlanned_Mins_Per_Pallet() {
		return getDouble("PLANNED_MINS_PER_PALLET");
	}

	/** IS_PLANNED_PER_CASE_APPL. */
	public String getIs_Planned_Per_Case_Appl() {
		return getString("IS_PLANNED_PER_CASE_APPL");
	}

	/** PLANNED_MINS_PER_CASE. */
	public double getPlanned_Mins_Per_Case() {
		return getDouble("PLANNED_MINS_PER_CASE");
	}

	/** IS_PLANNED_PER_ITEM_APPL. */
	public String getIs_Planned_Per_Item_Appl() {
		return getString("IS_PLANNED_PER_ITEM_APPL");
	}

	/** PLANNED_MINS_PER_ITEM. */
	public double getPlanned_Mins_Per_Item() {
		return getDouble("PLANNED_MINS_PER_ITEM");
	}

	/** IS_PLANNED_PER_UNIT_APPL. */
	public String getIs_Planned_Per_Unit_Appl() {
		return getString("IS_PLANNED_PER_UNIT_APPL");
	}

	/** PLANNED_MINS_PER_UNIT. */
	public double getPlanned_Mins_Per_Unit() {
		return getDouble("PLANNED_MINS_PER_UNIT");
	}

	/** IS_PLANNED_PER_UNIT_WT_APPL. */
	public String getIs_Planned_Per_Unit_Wt_Appl() {
		return getString("IS_PLANNED_PER_UNIT_WT_APPL");
	}

	/** PLANNED_MINS_PER_UNIT_WT. */
	public double getPlanned_Mins_Per_Unit_Wt() {
		return getDouble("PLANNED_MINS_PER_UNIT_WT");
	}

	/** IS_PLANNED_PER_TASK_APPL. */
	public String getIs_Planned_Per_Task_Appl() {
		return getString("IS_PLANNED_PER_TASK_APPL");
	}

	/** PLANNED_MINS_PER_TASK. */
	public double getPlanned_Mins_Per_Task() {
		// Last of the seven flag and figure pairs; a new pair would follow the same shape of one
		// string flag getter plus one double getter.
		return getDouble("PLANNED_MINS_PER_TASK");
	}
}
