package com.pelmevel.shared.ycp.task;

import com.pelmevel.shared.dbi.YFS_Batch_Rule;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * The decisions an activity group leaves to its system exit: which tasks are gathered into
 * batches and whether a finished task may be purged.
 */
public interface YCPTaskSystemExitInterface {

	/**
	 * The condition, a WHERE clause on YFS_TASK, that picks the tasks of the task type to batch
	 * for the given references (the attributes of the TaskReferences element, which may be null).
	 */
	String getWhereClauseToCreateBatch(YFSContext ctx, YFS_Task_Type taskType, YFS_Batch_Rule batchRule, YFCElement references);

	/**
	 * False when the task must be kept by the purge.
	 */
	boolean verifyTaskCanBePurged(YFSContext ctx, YFS_Task task);
}
