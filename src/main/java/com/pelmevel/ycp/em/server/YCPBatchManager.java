package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_BatchDBHome;
import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.customdb.YFS_TaskCustomDBHome;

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
		// Only the tasks kept here are tied to the batch and returned as its task list. Null
		// entries are dropped, and so are already batched tasks unless they are being moved.
		List batchTasks = new ArrayList();
		if (taskList != null) {
			for (Iterator i = taskList.iterator(); i.hasNext();) {
				YFS_Task oTask = (YFS_Task) i.next();
				if (oTask == null) {
					continue;
				}
				// When moving, the task's batch key and number are simply overwritten below. The
				// old batch row is not changed.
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
			// Defaults come from the first kept task. With no kept tasks, the batch keeps whatever
			// values it was given.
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
		// The key must be set before Batch_No, because a void number copies the key.
		if (YFCObject.isVoid(oBatch.getBatch_Key())) {
			oBatch.setColumnValue("BATCH_KEY", YFCEntityDBHome.createKey());
		}
		if (YFCObject.isVoid(oBatch.getBatch_No())) {
			// E.g. a new key K gives batch number K.
			oBatch.setBatch_No(oBatch.getBatch_Key());
		}
		if (YFCObject.isVoid(oBatch.getStatus())) {
			oBatch.setStatus("1100");
		}
		// Inserted before the tasks are updated, so every task points at a batch key that already
		// has a row.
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

	/**
	 * Creates the batch of the input (Batch attributes, its tasks as Tasks/Task TaskKey or TaskId)
	 * and returns it with the tasks it holds. Tasks already in another batch are left out.
	 */
	public YFCDocument createBatch(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		YFS_Batch oBatch = YFS_Batch.newInstance(ctx);
		oBatch.readXML(root);
		// false: tasks already in a batch are left out, not moved.
		YFS_Batch oSaved = createBatch(ctx, oBatch, getTasks(ctx, root), false);
		return getBatchDocument(oSaved);
	}

	/**
	 * Changes the batch of the input (BatchKey, or BatchNo and OrganizationCode): its attributes
	 * are laid over the batch; each Tasks/Task is added to the batch, or taken out of it with
	 * Operation="Delete". Returns the batch with the tasks it holds.
	 */
	public YFCDocument changeBatch(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		YFS_Batch oBatch = getBatch(ctx, root);
		// The key is kept across readXML and set back, so attributes laid over the batch never
		// change which row is updated.
		String sKey = oBatch.getBatch_Key();
		oBatch.readXML(root);
		oBatch.setColumnValue("BATCH_KEY", sKey);
		oBatch.update();
		YFCElement eTasks = root.getChildElement("Tasks");
		if (eTasks != null) {
			for (YFCElement eTask : eTasks.getChildren("Task")) {
				YFS_Task oTask = YFS_TaskCustomDBHome.getInstance().getTaskObject(ctx, eTask);
				boolean bRemove = "Delete".equalsIgnoreCase(eTask.getAttribute("Operation"));
				// Removing a task that is not in this batch is skipped, so another batch's task
				// keeps its key.
				if (bRemove && !YFCObject.equals(sKey, oTask.getBatch_Key())) {
					continue;
				}
				// Leaving is written as a single blank in both key and number. Adding moves a task
				// out of any other batch with no check.
				oTask.setBatch_Key(bRemove ? " " : sKey);
				oTask.setBatch_No(bRemove ? " " : oBatch.getBatch_No());
				oTask.update();
			}
		}
		oBatch.setTaskList(null);
		return getBatchDocument(oBatch);
	}

	/**
	 * Completes the batch of the input (2000) and its tasks that are neither completed nor
	 * cancelled, and returns it with its tasks.
	 */
	public YFCDocument registerBatchCompletion(YFSContext ctx, YFCDocument inDoc) {
		YFS_Batch oBatch = getBatch(ctx, inDoc.getDocumentElement());
		// Only tasks that allow REGISTER_TASK_COMPLETION are completed; the others are passed
		// over.
		for (Iterator i = oBatch.getTaskList().iterator(); i.hasNext();) {
			YFS_Task oTask = (YFS_Task) i.next();
			if (oTask.isModificationAllowed("REGISTER_TASK_COMPLETION", false)) {
				oTask.registerTaskCompletion();
			}
		}
		// Set after the task loop, and set even when some tasks were passed over.
		oBatch.setStatus("2000");
		oBatch.update();
		if (cat.isDebugEnabled()) {
			cat.debug("Batch " + oBatch.getBatch_No() + " completed");
		}
		return getBatchDocument(oBatch);
	}

	/**
	 * Undoes the batch of the input: its tasks leave it (their batch key and number are cleared)
	 * and the batch is deleted. Returns the batch as it was, with the tasks it released.
	 */
	public YFCDocument undoBatch(YFSContext ctx, YFCDocument inDoc) {
		YFS_Batch oBatch = getBatch(ctx, inDoc.getDocumentElement());
		List tasks = oBatch.getTaskList();
		for (Iterator i = tasks.iterator(); i.hasNext();) {
			YFS_Task oTask = (YFS_Task) i.next();
			oTask.setBatch_Key(" ");
			oTask.setBatch_No(" ");
			oTask.update();
		}
		// Built after the tasks are released but before the delete, so the output still shows the
		// batch and those tasks.
		YFCDocument outDoc = getBatchDocument(oBatch);
		oBatch.delete();
		return outDoc;
	}

	private List getTasks(YFSContext ctx, YFCElement root) {
		List tasks = new ArrayList();
		YFCElement eTasks = root.getChildElement("Tasks");
		if (eTasks != null) {
			for (YFCElement eTask : eTasks.getChildren("Task")) {
				tasks.add(YFS_TaskCustomDBHome.getInstance().getTaskObject(ctx, eTask));
			}
		}
		return tasks;
	}

	/**
	 * The batch of the element (BatchKey, or BatchNo and OrganizationCode); YCP0045 when there is
	 * none.
	 */
	YFS_Batch getBatch(YFSContext ctx, YFCElement root) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// BatchKey wins when both it and BatchNo are given.
		if (!YFCObject.isVoid(root.getAttribute("BatchKey"))) {
			qb.appendString("BATCH_KEY", "=", root.getAttribute("BatchKey"));
		} else {
			qb.appendString("BATCH_NO", "=", root.getAttribute("BatchNo", ""));
			// OrganizationCode narrows the number lookup only when it is given.
			if (!YFCObject.isVoid(root.getAttribute("OrganizationCode"))) {
				qb.appendAND().appendString("ORGANIZATION_CODE", "=", root.getAttribute("OrganizationCode"));
			}
		}
		YFS_Batch oBatch = YFS_BatchDBHome.getInstance().selectWithWhere(ctx, qb);
		if (oBatch == null) {
			YFCException ex = new YFCException("YCP0045");
			// The input is attached so the failed lookup can be traced to its request.
			ex.setAttribute("Input XML", root.getString());
			throw ex;
		}
		return oBatch;
	}

	/**
	 * The batch with its tasks as Tasks/Task.
	 */
	private YFCDocument getBatchDocument(YFS_Batch oBatch) {
		YFCDocument outDoc = YFCDocument.createDocument("Batch");
		YFCElement eBatch = outDoc.getDocumentElement();
		// The batch's XML is built against a bare Batch element, and only its attributes are
		// copied onto the root.
		eBatch.setAttributes(oBatch.getXML(outDoc, YFCDocument.createDocument("Batch").getDocumentElement()).getAttributes());
		YFCElement eTasks = eBatch.createChild("Tasks");
		for (Iterator i = oBatch.getTaskList().iterator(); i.hasNext();) {
			eTasks.appendChild(((YFS_Task) i.next()).getXML(outDoc, null));
		}
		return outDoc;
	}
}
