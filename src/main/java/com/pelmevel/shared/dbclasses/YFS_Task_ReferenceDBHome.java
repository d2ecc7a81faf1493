/*
 * Connects YFS_TASK_REFERENCE with the YFS_Task_Reference class and exposes a single shared home
 * object through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Task_Reference;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TASK_REFERENCE.
 */
public class YFS_Task_ReferenceDBHome extends YFCEntityDBHome<YFS_Task_Reference, YFS_Task_Reference> {

	/**
	 * Static final reference, set once when the class initializes and never reassigned.
	 */
	private static final YFS_Task_ReferenceDBHome _instance = new YFS_Task_ReferenceDBHome();

	protected YFS_Task_ReferenceDBHome() {
		super("YFS_TASK_REFERENCE", YFS_Task_Reference.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Task_ReferenceDBHome getInstance() {
		return _instance;
	}
}
