/*
 * Single shared home for YFS_CHANGE_REQUEST_ASSIGNMENT, linking that table to the
 * YFS_Change_Request_Assignment class through the superclass constructor.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Change_Request_Assignment;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CHANGE_REQUEST_ASSIGNMENT.
 */
public class YFS_Change_Request_AssignmentDBHome extends YFCEntityDBHome<YFS_Change_Request_Assignment, YFS_Change_Request_Assignment> {

	/**
	 * Eagerly built when the class initializes, so getInstance needs no null check or lock.
	 */
	private static final YFS_Change_Request_AssignmentDBHome _instance = new YFS_Change_Request_AssignmentDBHome();

	protected YFS_Change_Request_AssignmentDBHome() {
		super("YFS_CHANGE_REQUEST_ASSIGNMENT", YFS_Change_Request_Assignment.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Change_Request_AssignmentDBHome getInstance() {
		return _instance;
	}
}
