/*
 * Maps one YFS_TASK_QUEUE row: newInstance creates the row through the table's home, and the
 * setters write DATA_KEY, DATA_TYPE and ROLLOUT_VERSION by column name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Task_QueueDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TASK_QUEUE.
 */
public class YFS_Task_Queue extends YFCEntity<YFS_Task_Queue> {

	public YFCEntityDBHome<YFS_Task_Queue, ?> getDBHomeInstance() {
		return YFS_Task_QueueDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Task_Queue newInstance(YFCDBContext ctx) {
		return YFS_Task_QueueDBHome.getInstance().newEntityInstance(ctx);
	}

	/** Sets DATA_KEY. */
	public void setData_Key(String value) {
		setColumnValue("DATA_KEY", value);
	}

	/** Sets DATA_TYPE. */
	public void setData_Type(String value) {
		setColumnValue("DATA_TYPE", value);
	}

	/** ROLLOUT_VERSION. */
	public long getRollout_Version() {
		return getLong("ROLLOUT_VERSION");
	}

	/** Sets ROLLOUT_VERSION. */
	public void setRollout_Version(long value) {
		// The long is wrapped as a BigDecimal before it is stored, so setRollout_Version(7) stores
		// BigDecimal 7, which getRollout_Version reads through getLong.
		setColumnValue("ROLLOUT_VERSION", java.math.BigDecimal.valueOf(value));
	}
}
