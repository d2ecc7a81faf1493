package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbi.YFS_Batch_Rule;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.task.YCPTaskSystemExitInterface;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Iterator;
import java.util.Map;

/**
 * The system exit of activity groups without their own (setting ycp.task.systemexit.default).
 * Batches gather the open (1100) tasks of the task type and organization that are in no batch
 * yet and match every given task reference; finished tasks (2000, 9000) may be purged.
 */
public class YCPDefaultTaskSystemExit implements YCPTaskSystemExitInterface {

	/**
	 * The WHERE clause, with its values written in, of the tasks to batch.
	 */
	public String getWhereClauseToCreateBatch(YFSContext ctx, YFS_Task_Type taskType, YFS_Batch_Rule batchRule, YFCElement references) {
		// Only the attributes of this element are used, to build the condition; the document
		// itself is not kept.
		YFCElement eTask = YFCDocument.createDocument("Task").getDocumentElement();
		if (references != null) {
			Map attrs = references.getAttributes();
			for (Iterator i = attrs.keySet().iterator(); i.hasNext();) {
				String name = (String) i.next();
				eTask.setAttribute(name, references.getAttribute(name));
			}
		}
		// Set after the references so that a reference named TaskType, OrganizationCode or
		// TaskStatus cannot change the task type, organization or open status.
		eTask.setAttribute("TaskType", taskType.getTask_Type());
		eTask.setAttribute("OrganizationCode", taskType.getOrganization_Code());
		eTask.setAttribute("TaskStatus", "1100");
		// The last condition leaves out tasks that already have a batch key, so a task is never
		// put into two batches.
		return " WHERE " + YFS_TaskDBHome.getInstance().getWhereClause(eTask) + " AND (BATCH_KEY IS NULL OR BATCH_KEY = '')";
	}

	/**
	 * True for a completed (2000) or cancelled (9000) task.
	 */
	public boolean verifyTaskCanBePurged(YFSContext ctx, YFS_Task task) {
		// Open, suggested and in-progress tasks are never purged.
		return YFCObject.equals(task.getTask_Status(), "2000") || YFCObject.equals(task.getTask_Status(), "9000");
	}
}
