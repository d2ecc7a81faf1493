package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.task.YCPActivityGroupProxyInterface;
import com.pelmevel.shared.ycp.task.YCPTaskConsolidator;
import com.pelmevel.yfc.dom.YFCDocument;

import java.util.List;
import java.util.Map;

/**
 * The proxy of activity groups without their own (setting ycp.task.activitygroup.proxy.default):
 * tasks are not consolidated, batches are built by the default batcher, every task may be
 * created, and a change is the input's attributes read into the task.
 */
public class YCPDefaultActivityGroupProxy implements YCPActivityGroupProxyInterface {

	/**
	 * No consolidator: null.
	 */
	public YCPTaskConsolidator getTaskConsolidator(YFSContext ctx, YFS_Task task) {
		return null;
	}

	/**
	 * The batches of YCPTaskBatcherImpl, through YCPBatchCreator.
	 */
	public List createBatchForEachTaskType(YFSContext ctx, YFS_Task_Type taskType, List tasks, Map referenceMap) {
		// A new YCPBatchCreator per call, so nothing is kept between calls.
		return new YCPBatchCreator().createBatchForEachTaskType(ctx, taskType, tasks, referenceMap);
	}

	/**
	 * Always true.
	 */
	public boolean validateTaskForCreateTask(YFSContext ctx, YFS_Task task) {
		// No check: creation validation passes every task.
		return true;
	}

	/**
	 * Reads the root's attributes into the task and updates it.
	 */
	public YFS_Task changeTaskProxy(YFSContext ctx, YFS_Task task, YFCDocument inDoc) {
		// The task is changed and updated in place. The same object is returned.
		task.readXML(inDoc.getDocumentElement());
		task.update();
		return task;
	}
}
