/*
 * Binds the YFS_TASK_QUEUE table to the YFS_Task_Queue entity class and hands out one shared home
 * via getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TASK_QUEUE.
 */
public class YFS_Task_QueueDBHome extends YFCEntityDBHome<YFS_Task_Queue, YFS_Task_Queue> {

	private static final YFS_Task_QueueDBHome _instance = new YFS_Task_QueueDBHome();

	protected YFS_Task_QueueDBHome() {
		super("YFS_TASK_QUEUE", YFS_Task_Queue.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Task_QueueDBHome getInstance() {
		// Returns the instance made at class initialization.
		return _instance;
	}
}
