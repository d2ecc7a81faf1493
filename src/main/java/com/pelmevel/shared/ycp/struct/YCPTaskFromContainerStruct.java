package com.pelmevel.shared.ycp.struct;

import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Task;

/**
 * What the extension point that fills a task from a container is handed: the container and the
 * task, which an extension may fill or replace.
 */
public class YCPTaskFromContainerStruct {

	private YFS_Shipment_Container container;
	/**
	 * An extension may fill this task or replace it with setTask, so read getTask afterwards
	 * instead of keeping the earlier reference.
	 */
	private YFS_Task task;

	/**
	 * The container the task is recorded for.
	 */
	public YFS_Shipment_Container getContainer() {
		return container;
	}

	/**
	 * Sets the container the task is recorded for.
	 */
	public void setContainer(YFS_Shipment_Container container) {
		this.container = container;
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
