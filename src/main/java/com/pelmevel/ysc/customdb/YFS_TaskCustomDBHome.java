package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_Status_AuditDBHome;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

/**
 * Reads single tasks for change: by key, or by id when no key is given. "WAIT" reads the row
 * in the context's transaction waiting for other sessions; "NO_WAIT" gives null instead of
 * failing when the row cannot be read (held elsewhere or gone). Also deletes multi-user subtasks.
 */
public class YFS_TaskCustomDBHome {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFS_TaskCustomDBHome.class);
	private static final YFS_TaskCustomDBHome INSTANCE = new YFS_TaskCustomDBHome();

	/**
	 * The single instance.
	 */
	public static YFS_TaskCustomDBHome getInstance() {
		return INSTANCE;
	}

	/**
	 * The task with the key (or, without a key, the id). A task that is gone gives null, or
	 * YCP0139 when bErrorIfMissing; with NO_WAIT a row that cannot be read also gives null.
	 */
	public YFS_Task getTaskObject(YFSContext ctx, String sTaskKey, String sTaskId, String sSelectMethod, boolean bErrorIfMissing) {
		YFS_Task oTask;
		try {
			// Any runtime failure of the read is caught here, not only a row held by another
			// session.
			oTask = select(ctx, sTaskKey, sTaskId);
		} catch (RuntimeException e) {
			// Only NO_WAIT turns a failed read into null. WAIT and every other method rethrow it.
			if ("NO_WAIT".equals(sSelectMethod)) {
				if (cat.isDebugEnabled()) {
					cat.debug("Task " + sTaskKey + "/" + sTaskId + " cannot be read now: " + e);
				}
				return null;
			}
			throw e;
		}
		// This check runs only after a read that did not throw, so a failed NO_WAIT read never
		// raises YCP0139.
		if (oTask == null && bErrorIfMissing) {
			YFCException ex = new YFCException("YCP0139");
			ex.setAttribute("TaskKey", sTaskKey);
			ex.setAttribute("TaskId", sTaskId);
			throw ex;
		}
		return oTask;
	}

	/**
	 * The task named by the element's TaskKey or TaskId, read with its SelectMethod (default
	 * WAIT); YCP0139 when there is no such task.
	 */
	public YFS_Task getTaskObject(YFSContext ctx, YFCElement eTask) {
		String sSelectMethod = eTask.getAttribute("SelectMethod");
		// Only a void value defaults to WAIT. No other value is checked, so anything but NO_WAIT
		// behaves like WAIT.
		if (YFCObject.isVoid(sSelectMethod)) {
			sSelectMethod = "WAIT";
		}
		return getTaskObject(ctx, eTask.getAttribute("TaskKey"), eTask.getAttribute("TaskId"), sSelectMethod, true);
	}

	/**
	 * Deletes a subtask of a multi-user task together with its status audits.
	 */
	public void deleteMultiUserSubTask(YFSContext ctx, YFS_Task oTask) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("TASK_KEY", "=", oTask.getTask_Key());
		YFS_Task_Status_AuditDBHome.getInstance().deleteWithWhere(ctx, qb);
		oTask.delete();
	}

	private YFS_Task select(YFSContext ctx, String sTaskKey, String sTaskId) {
		// The key takes precedence over the id. The id is used only when the key is void.
		if (!YFCObject.isVoid(sTaskKey)) {
			return YFS_TaskDBHome.getInstance().selectWithPKForUpd(ctx, sTaskKey);
		}
		// With neither a key nor an id, the result is null, which becomes YCP0139 when the caller
		// asks for an error.
		if (YFCObject.isVoid(sTaskId)) {
			return null;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("TASK_ID", "=", sTaskId);
		return YFS_TaskDBHome.getInstance().selectWithWhere(ctx, qb, true, true);
	}
}
