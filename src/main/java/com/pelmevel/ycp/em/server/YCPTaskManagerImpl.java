package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.ysc.customdb.YFS_TaskCustomDBHome;

/**
 * Reads tasks and registers their progress and completion.
 */
public class YCPTaskManagerImpl {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPTaskManagerImpl.class);

	/**
	 * The task of the element (TaskKey, or TaskId) shaped by the API's template; YCP0139 when
	 * there is no such task.
	 */
	public YFCDocument getTaskDetails(YFSContext ctx, YFCElement inElem, String apiName) {
		YFS_Task oTask = YFS_TaskCustomDBHome.getInstance().getTaskObject(ctx, inElem);
		return oTask.getTaskDetails(apiName);
	}

	/**
	 * Completes the task of the input: the input's attributes are laid over the task, which then
	 * moves to completed (2000) with its end time, unless it is already completed or cancelled
	 * (YCP0139). Returns the task shaped by the registerTaskCompletion template.
	 */
	public YFCDocument registerTaskCompletion(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		YFS_Task oTask = YFS_TaskCustomDBHome.getInstance().getTaskObject(ctx, root);
		// The check runs on the stored task before readXML lays the input over it, so a TaskStatus
		// in the input cannot get past the check.
		oTask.isModificationAllowed("REGISTER_TASK_COMPLETION", true);
		// Attributes in the input overwrite those of the task.
		oTask.readXML(root);
		oTask.registerTaskCompletion();
		if (cat.isDebugEnabled()) {
			cat.debug("Task " + oTask.getTask_Key() + " completed");
		}
		return oTask.getTaskDetails("registerTaskCompletion");
	}

	/**
	 * Marks the task of the input in progress (1300), starting it now unless it has a start time;
	 * completed or cancelled tasks cannot be (YCP0139). Returns the task shaped by the
	 * registerTaskInProgress template.
	 */
	public YFCDocument registerTaskInProgress(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		YFS_Task oTask = YFS_TaskCustomDBHome.getInstance().getTaskObject(ctx, root);
		// Checked before the input is read, for the same reason as in registerTaskCompletion.
		oTask.isModificationAllowed("REGISTER_TASK_IN_PROGRESS", true);
		oTask.readXML(root);
		// A start time that is stored or given in the input is kept; only a missing one is set to
		// now.
		if (oTask.getStart_Time_Stamp() == null) {
			oTask.setStart_Time_Stamp(new YFCDate());
		}
		oTask.moveStatus("1300");
		oTask.setInternal_App("Y");
		oTask.changeTask();
		return oTask.getTaskDetails("registerTaskInProgress");
	}
}
