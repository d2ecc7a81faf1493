/*
 * Wraps a YFS_PLANNED_TASK_COND_RSLT row read-only, returning the owning condition's key and the
 * TASK_TYPE and PLANNED_DATE_TYPE values it holds, columns that YFS_Planned_Task also has setters
 * for.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Planned_Task_Cond_RsltDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PLANNED_TASK_COND_RSLT.
 */
public class YFS_Planned_Task_Cond_Rslt extends YFCEntity<YFS_Planned_Task_Cond_Rslt> {

	public YFCEntityDBHome<YFS_Planned_Task_Cond_Rslt, ?> getDBHomeInstance() {
		return YFS_Planned_Task_Cond_RsltDBHome.getInstance();
	}

	/** PLANNED_TASK_COND_KEY. */
	public String getPlanned_Task_Cond_Key() {
		return getString("PLANNED_TASK_COND_KEY");
	}

	/** TASK_TYPE. */
	public String getTask_Type() {
		return getString("TASK_TYPE");
	}

	/** PLANNED_DATE_TYPE. */
	public String getPlanned_Date_Type() {
		return getString("PLANNED_DATE_TYPE");
	}
}
