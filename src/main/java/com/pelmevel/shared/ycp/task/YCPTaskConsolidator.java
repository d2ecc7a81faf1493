package com.pelmevel.shared.ycp.task;

import com.pelmevel.shared.dbi.YFS_Task;

import java.util.List;

/**
 * Collects tasks that can be done as one and, once enough are collected, makes the consolidated
 * task out of them.
 */
public interface YCPTaskConsolidator {

	/**
	 * Order among consolidators (the lower, the earlier created).
	 */
	void setPriority(int priority);

	/**
	 * Order among consolidators.
	 */
	int getPriority();

	/**
	 * When true, tasks of different batches or references may be consolidated.
	 */
	void setConsolidateAcrossBatchReference(boolean consolidateAcross);

	/**
	 * Takes the task in when it fits the tasks collected so far; false when it does not.
	 */
	boolean consolidateTask(YFS_Task task);

	/**
	 * True when the collected tasks are to be handed out as one consolidated task.
	 */
	boolean performConsolidation();

	/**
	 * The consolidated task (the first task collected, standing for all of them).
	 */
	YFS_Task getConsolidatedTask();

	/**
	 * The tasks collected.
	 */
	List getTaskList();
}
