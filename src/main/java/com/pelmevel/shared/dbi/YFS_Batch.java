package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_BatchDBHome;
import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import java.util.List;

/**
 * A row of YFS_BATCH.
 */
public class YFS_Batch extends YFCEntity<YFS_Batch> {

	public YFCEntityDBHome<YFS_Batch, ?> getDBHomeInstance() {
		return YFS_BatchDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Batch newInstance(YFCDBContext ctx) {
		return YFS_BatchDBHome.getInstance().newEntityInstance(ctx);
	}

	/** BATCH_KEY. */
	public String getBatch_Key() {
		return getString("BATCH_KEY");
	}

	/** BATCH_NO. */
	public String getBatch_No() {
		return getString("BATCH_NO");
	}

	/** Sets BATCH_NO. */
	public void setBatch_No(String value) {
		setColumnValue("BATCH_NO", value);
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** Sets ORGANIZATION_CODE. */
	public void setOrganization_Code(String value) {
		setColumnValue("ORGANIZATION_CODE", value);
	}

	/** TASK_TYPE. */
	public String getTask_Type() {
		return getString("TASK_TYPE");
	}

	/** Sets TASK_TYPE. */
	public void setTask_Type(String value) {
		setColumnValue("TASK_TYPE", value);
	}

	/** STATUS. */
	public String getStatus() {
		return getString("STATUS");
	}

	/** Sets STATUS. */
	public void setStatus(String value) {
		setColumnValue("STATUS", value);
	}

	/** ENTERPRISE_KEY. */
	public String getEnterprise_Key() {
		return getString("ENTERPRISE_KEY");
	}

	/** Sets ENTERPRISE_KEY. */
	public void setEnterprise_Key(String value) {
		setColumnValue("ENTERPRISE_KEY", value);
	}

	/**
	 * Null until set or first read. Once filled it is kept, so tasks later added under the batch
	 * key are not seen.
	 */
	private List taskList;

	/**
	 * The tasks of the batch: those it was built with, else the rows of YFS_TASK that carry its
	 * key.
	 */
	public List getTaskList() {
		// Read only while nothing is held; a list given to setTaskList is returned as it is.
		if (taskList == null) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("BATCH_KEY", "=", getBatch_Key());
			// Integer.MAX_VALUE lifts the row limit, so every task of the batch is read.
			taskList = YFS_TaskDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE);
		}
		return taskList;
	}

	/** Sets the tasks the batch is built with. */
	public void setTaskList(List taskList) {
		// Setting null makes the next getTaskList read YFS_TASK again.
		this.taskList = taskList;
	}

	/**
	 * The task type of the batch (same TASK_TYPE and ORGANIZATION_CODE), or null.
	 */
	public YFS_Task_Type getTaskType() {
		// Queried on every call; the result is not kept.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("TASK_TYPE", "=", getTask_Type());
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", getOrganization_Code());
		return YFS_Task_TypeDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/** CREATETS: when the batch was created. */
	public YTimestamp getCreatets() {
		return getTimestamp("CREATETS");
	}

	/** REMAINING_MINUTES; null when not stored. */
	public Long getRemaining_Minutes() {
		Object v = getColumnValue("REMAINING_MINUTES");
		// The column may come back as any Number, for example BigDecimal. It is narrowed to long,
		// so a fraction is dropped.
		return v == null ? null : Long.valueOf(((Number) v).longValue());
	}

	/** Sets REMAINING_MINUTES. */
	public void setRemaining_Minutes(long value) {
		// Stored as BigDecimal, which the getter reads back through Number.
		setColumnValue("REMAINING_MINUTES", java.math.BigDecimal.valueOf(value));
	}
}
