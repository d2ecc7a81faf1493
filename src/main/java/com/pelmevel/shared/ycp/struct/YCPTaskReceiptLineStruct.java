package com.pelmevel.shared.ycp.struct;

import com.pelmevel.shared.dbi.YFS_Receipt_Line;
import com.pelmevel.shared.dbi.YFS_Task;

/**
 * What the extension point run before a receipt task is created and completed is handed: the
 * receipt line and the task filled from it.
 */
public class YCPTaskReceiptLineStruct {

	private YFS_Receipt_Line receiptLine;
	/**
	 * The caller's task object, not a copy: fields an extension sets on it change that object
	 * directly.
	 */
	private YFS_Task task;

	/**
	 * The receipt line the task is recorded for.
	 */
	public YFS_Receipt_Line getReceiptLine() {
		return receiptLine;
	}

	/**
	 * Sets the receipt line the task is recorded for.
	 */
	public void setReceiptLine(YFS_Receipt_Line receiptLine) {
		this.receiptLine = receiptLine;
	}

	/**
	 * The task being filled.
	 */
	public YFS_Task getTask() {
		return task;
	}

	/**
	 * Sets the task being filled.
	 */
	public void setTask(YFS_Task task) {
		this.task = task;
	}
}
