package com.pelmevel.shared.ycp.task;

import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;

import java.util.List;
import java.util.Map;

/**
 * What an activity group (such as PICK or PUTAWAY) adds to task handling: consolidation of
 * tasks, batching, validation of new tasks and changes of tasks.
 */
public interface YCPActivityGroupProxyInterface {

	/**
	 * A consolidator that the task can seed, or null when tasks of the group are not consolidated.
	 */
	YCPTaskConsolidator getTaskConsolidator(YFSContext ctx, YFS_Task task);

	/**
	 * Groups the tasks of one task type into batches (YFS_Batch with their tasks); referenceMap
	 * holds the task references the batches were asked for.
	 */
	List createBatchForEachTaskType(YFSContext ctx, YFS_Task_Type taskType, List tasks, Map referenceMap);

	/**
	 * False when a task like this may not be created in the group.
	 */
	boolean validateTaskForCreateTask(YFSContext ctx, YFS_Task task);

	/**
	 * Applies the change input to the task and saves it; returns the task as changed.
	 */
	YFS_Task changeTaskProxy(YFSContext ctx, YFS_Task task, YFCDocument inDoc);
}
