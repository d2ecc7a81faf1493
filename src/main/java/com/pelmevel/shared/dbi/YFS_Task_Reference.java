/*
 * Ties the YFS_TASK_REFERENCE table to its home through getDBHomeInstance and declares no column
 * accessors of its own.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Task_ReferenceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TASK_REFERENCE.
 */
public class YFS_Task_Reference extends YFCEntity<YFS_Task_Reference> {

	public YFCEntityDBHome<YFS_Task_Reference, ?> getDBHomeInstance() {
		return YFS_Task_ReferenceDBHome.getInstance();
	}
}
