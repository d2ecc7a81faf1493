/*
 * Wraps one YFS_USER_TASK_TYPE row as an entity; its only own member returns the table's DB home.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_User_Task_TypeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_USER_TASK_TYPE.
 */
public class YFS_User_Task_Type extends YFCEntity<YFS_User_Task_Type> {

	public YFCEntityDBHome<YFS_User_Task_Type, ?> getDBHomeInstance() {
		return YFS_User_Task_TypeDBHome.getInstance();
	}
}
