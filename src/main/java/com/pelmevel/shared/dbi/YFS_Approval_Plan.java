/*
 * Wraps a YFS_APPROVAL_PLAN row and reads its SEQUENCE column as an int through the inherited
 * accessor, with the home singleton naming the table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Approval_PlanDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_APPROVAL_PLAN.
 */
public class YFS_Approval_Plan extends YFCEntity<YFS_Approval_Plan> {

	public YFCEntityDBHome<YFS_Approval_Plan, ?> getDBHomeInstance() {
		return YFS_Approval_PlanDBHome.getInstance();
	}

	/** SEQUENCE. */
	public int getSequence() {
		return getInt("SEQUENCE");
	}
}
