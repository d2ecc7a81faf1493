/*
 * Maps one YFS_TASK_STATUS_AUDIT row, which holds a task key with an old status, a new status and
 * a status date. newInstance creates the row through the table's home, and callers then fill
 * TASK_KEY, ORGANIZATION_CODE, both statuses, ASSIGNED_TO_USER_ID and STATUS_DATE through the
 * setters. Every accessor reads or writes one column by its name through the inherited getString,
 * getTimestamp or setColumnValue.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Task_Status_AuditDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TASK_STATUS_AUDIT.
 */
public class YFS_Task_Status_Audit extends YFCEntity<YFS_Task_Status_Audit> {

	public YFCEntityDBHome<YFS_Task_Status_Audit, ?> getDBHomeInstance() {
		return YFS_Task_Status_AuditDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Task_Status_Audit newInstance(YFCDBContext ctx) {
		return YFS_Task_Status_AuditDBHome.getInstance().newEntityInstance(ctx);
	}

	/** TASK_STATUS_AUDIT_KEY. */
	public String getTask_Status_Audit_Key() {
		// The audit key has only a getter, so this class never sets it.
		return getString("TASK_STATUS_AUDIT_KEY");
	}

	/** TASK_KEY. */
	public String getTask_Key() {
		return getString("TASK_KEY");
	}

	/** Sets TASK_KEY. */
	public void setTask_Key(String value) {
		setColumnValue("TASK_KEY", value);
	}

	/** Sets ORGANIZATION_CODE. */
	public void setOrganization_Code(String value) {
		// ORGANIZATION_CODE and ASSIGNED_TO_USER_ID can only be written here, because no getter is
		// declared for either.
		setColumnValue("ORGANIZATION_CODE", value);
	}

	/** OLD_STATUS. */
	public String getOld_Status() {
		return getString("OLD_STATUS");
	}

	/** Sets OLD_STATUS. */
	public void setOld_Status(String value) {
		setColumnValue("OLD_STATUS", value);
	}

	/** NEW_STATUS. */
	public String getNew_Status() {
		return getString("NEW_STATUS");
	}

	/** Sets NEW_STATUS. */
	public void setNew_Status(String value) {
		setColumnValue("NEW_STATUS", value);
	}

	/** Sets ASSIGNED_TO_USER_ID. */
	public void setAssigned_To_User_Id(String value) {
		setColumnValue("ASSIGNED_TO_USER_ID", value);
	}

	/** STATUS_DATE. */
	public YTimestamp getStatus_Date() {
		return getTimestamp("STATUS_DATE");
	}

	/** Sets STATUS_DATE. */
	public void setStatus_Date(YTimestamp value) {
		setColumnValue("STATUS_DATE", value);
	}
}
