package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Task_HDBHome;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TASK_H: a task kept in the history table.
 */
public class YFS_Task_H extends YFS_Task {

	/**
	 * Reads and writes go through the history table's home, not the one YFS_Task uses.
	 */
	public YFCEntityDBHome<YFS_Task, ?> getDBHomeInstance() {
		return YFS_Task_HDBHome.getInstance();
	}
}
