package com.pelmevel.shared.ycp.struct;

import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * What the extension point run before a task is created and completed in one step is handed: the
 * input element, the task and the batch it belongs to, which an extension supplies (no batch: no
 * task).
 */
public class YCPBatchForTaskStruct {

	/**
	 * Null until an extension supplies it; under the class contract a null batch means no task is
	 * made.
	 */
	private YFS_Batch batch;
	/**
	 * Stored without a copy: edits made through getInpElem change the caller's input element.
	 */
	private YFCElement inpElem;
	private YFS_Task task;

	/**
	 * The batch of the task.
	 */
	public YFS_Batch getBatch() {
		return batch;
	}

	/**
	 * Sets the batch of the task.
	 */
	public void setBatch(YFS_Batch batch) {
		this.batch = batch;
	}

	/**
	 * The input element of the request.
	 */
	public YFCElement getInpElem() {
		return inpElem;
	}

	/**
	 * Sets the input element of the request.
	 */
	public void setInpElem(YFCElement inpElem) {
		this.inpElem = inpElem;
	}

	/**
	 * The task being created.
	 */
	public YFS_Task getTask() {
		return task;
	}

	/**
	 * Sets the task being created.
	 */
	public void setTask(YFS_Task task) {
		this.task = task;
	}
}
