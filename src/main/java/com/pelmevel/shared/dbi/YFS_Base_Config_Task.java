/*
 * Entity for one row of YFS_BASE_CONFIG_TASK, adding no column accessors beyond the link to its
 * home class.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Base_Config_TaskDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_BASE_CONFIG_TASK.
 */
public class YFS_Base_Config_Task extends YFCEntity<YFS_Base_Config_Task> {

	public YFCEntityDBHome<YFS_Base_Config_Task, ?> getDBHomeInstance() {
		return YFS_Base_Config_TaskDBHome.getInstance();
	}
}
