/*
 * Pairs the YFS_CUSTOMER_ASSIGNMENT table with its entity class in the base home and hands out a
 * single prebuilt home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer_Assignment;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CUSTOMER_ASSIGNMENT.
 */
public class YFS_Customer_AssignmentDBHome extends YFCEntityDBHome<YFS_Customer_Assignment, YFS_Customer_Assignment> {

	private static final YFS_Customer_AssignmentDBHome _instance = new YFS_Customer_AssignmentDBHome();

	protected YFS_Customer_AssignmentDBHome() {
		// The table name and class go to the base home unchanged.
		super("YFS_CUSTOMER_ASSIGNMENT", YFS_Customer_Assignment.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Customer_AssignmentDBHome getInstance() {
		return _instance;
	}
}
