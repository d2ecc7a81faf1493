package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Saves batches of tasks: the YFS_BATCH row and the batch key and number on each of its tasks.
 */
public class YCPBatchManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPBatchManager.class);

	/**
	 * Inserts the batch and ties the tasks to it. A void batch number takes the new batch key,
	 * a void status becomes open (1100), and a void task type, organization or enterprise is
	 * taken from the first task. A task that already belongs to another batch is moved into
	 * this one when bMoveBatchedTasks is true and left out otherwise. Returns the saved batch,
	 * whose task list is the tasks it now holds.
	 */
	public YFS_Batch createBatch(YFSContext ctx, YFS_Batch oBatch, List taskList, boolean bMoveBatchedTasks) {
		List batchTasks = new ArrayList();
		if (taskList != null) {
			for (Iterator i = taskList.iterator(); i.hasNext();) {
				YFS_Task oTask = (YFS_Task) i.next();
				if (oTask == null) {
					continue;
				}
				if (!bMoveBatchedTasks && !YFCObject.isVoid(oTask.getBatch_Key())) {
					if (cat.isDebugEnabled()) {
						cat.debug("Task " + oTask.getTask_Id() + " already in batch " + oTask.getBatch_Key());
					}
					continue;
				}
				batchTasks.add(oTask);
			}
		}
		if (!batchTasks.isEmpty()) {
			YFS_Task oFirst = (YFS_Task) batchTasks.get(0);
			if (YFCObject.isVoid(oBatch.getTask_Type())) {
				oBatch.setTask_Type(oFirst.getTask_Type());
			}
			if (YFCObject.isVoid(oBatch.getOrganization_Code())) {
				oBatch.setOrganization_Code(oFirst.getOrganization_Code());
			}
			if (YFCObject.isVoid(oBatch.getEnterprise_Key())) {
				oBatch.setEnterprise_Key(oFirst.getEnterprise_Key());
			}
		}
		if (YFCObject.isVoid(oBatch.getBatch_Key())) {
			oBatch.setColumnValue("BATCH_KEY", YFCEntityDBHome.createKey());
		}
		if (YFCObject.isVoid(oBatch.getBatch_No())) {
			oBatch.setBatch_No(oBatch.getBatch_Key());
		}
		if (YFCObject.isVoid(oBatch.getStatus())) {
			oBatch.setStatus("1100");
		}
		oBatch.insert();
		for (Iterator i = batchTasks.iterator(); i.hasNext();) {
			YFS_Task oTask = (YFS_Task) i.next();
			oTask.setBatch_Key(oBatch.getBatch_Key());
			oTask.setBatch_No(oBatch.getBatch_No());
			oTask.update();
		}
		oBatch.setTaskList(batchTasks);
		if (cat.isDebugEnabled()) {
			cat.debug("Batch " + oBatch.getBatch_No() + " created with " + batchTasks.size() + " tasks");
		}
		return oBatch;
	}
}
