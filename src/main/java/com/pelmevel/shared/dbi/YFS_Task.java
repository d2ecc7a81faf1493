package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TASK.
 */
public class YFS_Task extends YFCEntity<YFS_Task> {

	public YFCEntityDBHome<YFS_Task, ?> getDBHomeInstance() {
		return YFS_TaskDBHome.getInstance();
	}

	/** TASK_KEY. */
	public String getTask_Key() {
		return getString("TASK_KEY");
	}

	/** TASK_ID. */
	public String getTask_Id() {
		return getString("TASK_ID");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** TASK_TYPE. */
	public String getTask_Type() {
		return getString("TASK_TYPE");
	}

	/** TASK_STATUS. */
	public String getTask_Status() {
		return getString("TASK_STATUS");
	}

	/** ASSIGNED_TO_USER_ID. */
	public String getAssigned_To_User_Id() {
		return getString("ASSIGNED_TO_USER_ID");
	}

	/** START_TIME_STAMP. */
	public YTimestamp getStart_Time_Stamp() {
		return getTimestamp("START_TIME_STAMP");
	}

	/** END_TIME_STAMP. */
	public YTimestamp getEnd_Time_Stamp() {
		return getTimestamp("END_TIME_STAMP");
	}

	/** Sets START_TIME_STAMP. */
	public void setStart_Time_Stamp(YTimestamp value) {
		setColumnValue("START_TIME_STAMP", value);
	}

	/** Sets END_TIME_STAMP. */
	public void setEnd_Time_Stamp(YTimestamp value) {
		setColumnValue("END_TIME_STAMP", value);
	}

	/**
	 * The task type of the task: the row of YFS_TASK_TYPE with its TASK_TYPE and ORGANIZATION_CODE, or null.
	 */
	public YFS_Task_Type getTaskType() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("TASK_TYPE", "=", getTask_Type());
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", getOrganization_Code());
		return YFS_Task_TypeDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}
}
