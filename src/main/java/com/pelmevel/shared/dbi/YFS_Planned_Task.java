/*
 * Wraps a YFS_PLANNED_TASK row: newInstance creates one bound to a context, and typed getters and
 * setters move values between Java types and the row's columns. Most columns are plain strings.
 * PLANNED_DATE is converted between the stored timestamp and YFCDate, and REQUIRED_CAPACITY
 * between double and BigDecimal. TASK_TYPE can be set but is not read back here.
 */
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
		// The check keeps null from reaching the YFCDate constructor, so a missing date comes back
		// as null rather than as a wrapped value.
		YTimestamp t = getTimestamp("PLANNED_DATE");
		return t == null ? null : new YFCDate(t);
	}

	/** Sets NODE_KEY. */
	public void setNode_Key(String value) {
		setColumnValue("NODE_KEY", value);
	}

	/** Sets PLANNED_DATE_TYPE. */
	public void setPlanned_Date_Type(String value) {
		setColumnValue("PLANNED_DATE_TYPE", value);
	}

	/** Sets PLANNED_DATE. */
	public void setPlanned_Date(YFCDate value) {
		// The YFCDate goes in as given, while the getter reads the same column back through
		// getTimestamp and rewraps it.
		setColumnValue("PLANNED_DATE", value);
	}

	/** Sets ENTITY_NAME. */
	public void setEntity_Name(String value) {
		setColumnValue("ENTITY_NAME", value);
	}

	/** Sets ENTITY_KEY. */
	public void setEntity_Key(String value) {
		setColumnValue("ENTITY_KEY", value);
	}

	/** Sets TASK_TYPE. */
	public void setTask_Type(String value) {
		setColumnValue("TASK_TYPE", value);
	}

	/** Sets REQUIRED_CAPACITY. */
	public void setRequired_Capacity(double value) {
		// BigDecimal.valueOf uses the double's shortest decimal text, so 0.1 is stored as exactly
		// 0.1, not the long binary expansion that new BigDecimal(0.1) would give.
		setColumnValue("REQUIRED_CAPACITY", java.math.BigDecimal.valueOf(value));
	}

	/** Sets RESOURCE_POOL_KEY. */
	public void setResource_Pool_Key(String value) {
		setColumnValue("RESOURCE_POOL_KEY", value);
	}
}
