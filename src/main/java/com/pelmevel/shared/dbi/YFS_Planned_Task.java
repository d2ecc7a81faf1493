package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Planned_TaskDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCDate;

/**
 * A row of YFS_PLANNED_TASK.
 */
public class YFS_Planned_Task extends YFCEntity<YFS_Planned_Task> {

	public YFCEntityDBHome<YFS_Planned_Task, ?> getDBHomeInstance() {
		return YFS_Planned_TaskDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Planned_Task newInstance(YFCDBContext ctx) {
		return YFS_Planned_TaskDBHome.getInstance().newEntityInstance(ctx);
	}

	/** PLANNED_TASK_KEY. */
	public String getPlanned_Task_Key() {
		return getString("PLANNED_TASK_KEY");
	}

	/** ENTITY_NAME. */
	public String getEntity_Name() {
		return getString("ENTITY_NAME");
	}

	/** ENTITY_KEY. */
	public String getEntity_Key() {
		return getString("ENTITY_KEY");
	}

	/** NODE_KEY. */
	public String getNode_Key() {
		return getString("NODE_KEY");
	}

	/** RESOURCE_POOL_KEY. */
	public String getResource_Pool_Key() {
		return getString("RESOURCE_POOL_KEY");
	}

	/** PLANNED_DATE_TYPE. */
	public String getPlanned_Date_Type() {
		return getString("PLANNED_DATE_TYPE");
	}

	/** REQUIRED_CAPACITY. */
	public double getRequired_Capacity() {
		return getDouble("REQUIRED_CAPACITY");
	}

	/** PLANNED_DATE, or null. */
	public YFCDate getPlanned_Date() {
		YTimestamp t = getTimestamp("PLANNED_DATE");
		return t == null ? null : new YFCDate(t);
	}
}
