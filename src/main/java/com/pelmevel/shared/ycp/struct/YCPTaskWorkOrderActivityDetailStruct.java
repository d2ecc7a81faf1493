package com.pelmevel.shared.ycp.struct;

import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Work_Order_Activity_Dtl;

/**
 * What the extension point run before a work-order task is created and completed is handed: the
 * work-order activity detail and the task filled from it.
 */
public class YCPTaskWorkOrderActivityDetailStruct {

	private YFS_Work_Order_Activity_Dtl workOrderActivityDetail;
	/**
	 * Shared with the caller; setTask replaces the task for whoever reads getTask afterwards.
	 */
	private YFS_Task task;

	/**
	 * The work-order activity detail the task is recorded for.
	 */
	public YFS_Work_Order_Activity_Dtl getWorkOrderActivityDetail() {
		return workOrderActivityDetail;
	}

	/**
	 * Sets the work-order activity detail the task is recorded for.
	 */
	public void setWorkOrderActivityDetail(YFS_Work_Order_Activity_Dtl workOrderActivityDetail) {
		this.workOrderActivityDetail = workOrderActivityDetail;
	}

	/**
	 * The task being filled.
	 */
	public YFS_Task getTask() {
		return task;
	}

	/**
	 * Sets the task being filled.
	 */
	public void setTask(YFS_Task task) {
		this.task = task;
	}
}
