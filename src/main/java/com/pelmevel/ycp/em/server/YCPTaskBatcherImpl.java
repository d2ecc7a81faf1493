package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.shared.dbi.YFS_Batch_Rule;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The default batching of the tasks of one task type: tasks sharing the values of the requested
 * task references (the attribute names of the reference map) go into one batch, in the order
 * they were found, and a batch holds at most the batch rule's MaxTasksPerBatch tasks (no rule or
 * 0: no limit). The batches are built, not saved.
 */
public class YCPTaskBatcherImpl {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPTaskBatcherImpl.class);

	private List listOfTasks;
	private YFS_Task_Type oTaskType;
	private Map referenceMap;
	private List listOfBatches = new ArrayList();

	/**
	 * Sets the tasks to batch.
	 */
	public void setListOfTasks(List listOfTasks) {
		this.listOfTasks = listOfTasks;
	}

	/**
	 * Sets the task type of the tasks.
	 */
	public void setTaskType(YFS_Task_Type oTaskType) {
		this.oTaskType = oTaskType;
	}

	/**
	 * Sets the task references the batches are asked for (XML name to value), or null.
	 */
	public void setReferenceMap(Map referenceMap) {
		this.referenceMap = referenceMap;
	}

	/**
	 * The batches built by performBatching, each a new YFS_Batch holding its task list.
	 */
	public List getListOfBatches() {
		return listOfBatches;
	}

	/**
	 * Groups the tasks into new batches.
	 */
	public void performBatching(YFSContext ctx) {
		// Reset first, so a second run does not add to the batches of the first. No tasks, or an
		// unset list, leaves no batches.
		listOfBatches = new ArrayList();
		if (listOfTasks == null || listOfTasks.isEmpty()) {
			return;
		}
		// The task type must have been set whenever there are tasks.
		YFS_Batch_Rule oRule = oTaskType.getBatchRule();
		long max = oRule == null ? 0 : oRule.getMax_Tasks_Per_Batch();
		// Insertion order keeps the groups in the order their first task was found, so the batches
		// come out in that order.
		Map groups = new LinkedHashMap();
		for (Iterator i = listOfTasks.iterator(); i.hasNext();) {
			YFS_Task oTask = (YFS_Task) i.next();
			StringBuilder key = new StringBuilder();
			if (referenceMap != null) {
				for (Iterator r = referenceMap.keySet().iterator(); r.hasNext();) {
					Object v = oTask.getValue((String) r.next());
					// Values are joined per reference name, in the map's key order, each followed
					// by '|'. A null value counts as "", so null and empty values share a group.
					// For example, references A=X and B=null give the key "X||". With no reference
					// map every task gets the key "", and all of them fall into one group.
					key.append(v == null ? "" : v.toString()).append('|');
				}
			}
			List group = (List) groups.get(key.toString());
			if (group == null) {
				group = new ArrayList();
				groups.put(key.toString(), group);
			}
			group.add(oTask);
		}
		for (Iterator g = groups.values().iterator(); g.hasNext();) {
			List group = (List) g.next();
			List tasks = null;
			for (Iterator i = group.iterator(); i.hasNext();) {
				// A new batch starts at the first task of a group or when the current batch is
				// full. For example, max 2 and a group of 5 give batches of 2, 2 and 1.
				if (tasks == null || (max > 0 && tasks.size() >= max)) {
					tasks = new ArrayList();
					YFS_Batch oBatch = YFS_Batch.newInstance(ctx);
					oBatch.setTask_Type(oTaskType.getTask_Type());
					oBatch.setOrganization_Code(oTaskType.getOrganization_Code());
					// The batch holds the same list that the following tasks are added to.
					oBatch.setTaskList(tasks);
					listOfBatches.add(oBatch);
				}
				// The iterator is advanced here, not in the loop header.
				tasks.add(i.next());
			}
		}
		if (cat.isDebugEnabled()) {
			cat.debug(listOfTasks.size() + " tasks of " + oTaskType.getTask_Type() + " in " + listOfBatches.size() + " batches");
		}
	}
}
