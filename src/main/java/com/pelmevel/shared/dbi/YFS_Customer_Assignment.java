/*
 * Ties YFS_CUSTOMER_ASSIGNMENT rows to their DB home. Every column is reached only through the
 * inherited YFCEntity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Customer_AssignmentDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CUSTOMER_ASSIGNMENT.
 */
public class YFS_Customer_Assignment extends YFCEntity<YFS_Customer_Assignment> {

	public YFCEntityDBHome<YFS_Customer_Assignment, ?> getDBHomeInstance() {
		return YFS_Customer_AssignmentDBHome.getInstance();
	}
}
