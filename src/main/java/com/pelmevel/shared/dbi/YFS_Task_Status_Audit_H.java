/*
 * Maps one YFS_TASK_STATUS_AUDIT_H row through its own home. Unlike YFS_Task_H, it does not extend
 * YFS_Task_Status_Audit, so it offers only the two key getters.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Task_Status_Audit_HDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TASK_STATUS_AUDIT_H.
 */
public class YFS_Task_Status_Audit_H extends YFCEntity<YFS_Task_Status_Audit_H> {

	public YFCEntityDBHome<YFS_Task_Status_Audit_H, ?> getDBHomeInstance() {
		return YFS_Task_Status_Audit_HDBHome.getInstance();
	}

	/** TASK_STATUS_AUDIT_KEY. */
	public String getTask_Status_Audit_Key() {
		return getString("TASK_STATUS_AUDIT_KEY");
	}

	/** TASK_KEY. */
	public String getTask_Key() {
		return getString("TASK_KEY");
	}
}
