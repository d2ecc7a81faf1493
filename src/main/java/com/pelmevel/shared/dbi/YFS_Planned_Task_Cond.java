/*
 * Wraps a YFS_PLANNED_TASK_COND row, exposing its own key, its set key and its condition key. It
 * loads its result rows from YFS_PLANNED_TASK_COND_RSLT by matching PLANNED_TASK_COND_KEY.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Planned_Task_CondDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PLANNED_TASK_COND.
 */
public class YFS_Planned_Task_Cond extends YFCEntity<YFS_Planned_Task_Cond> {

	public YFCEntityDBHome<YFS_Planned_Task_Cond, ?> getDBHomeInstance() {
		return YFS_Planned_Task_CondDBHome.getInstance();
	}

	/** PLANNED_TASK_COND_KEY. */
	public String getPlanned_Task_Cond_Key() {
		return getString("PLANNED_TASK_COND_KEY");
	}

	/** PLANNED_TASK_COND_SET_KEY. */
	public String getPlanned_Task_Cond_Set_Key() {
		return getString("PLANNED_TASK_COND_SET_KEY");
	}

	/** CONDITION_KEY. */
	public String getCondition_Key() {
		return getString("CONDITION_KEY");
	}

	/** The results (task type and planned date type) of the condition. */
	public java.util.List getPlanned_Task_Cond_RsltList() {
		com.pelmevel.yfc.dblayer.PLTQueryBuilder qb = new com.pelmevel.yfc.dblayer.PLTQueryBuilder();
		// The filter uses this row's own key value; no ORDER BY is added, so the results come back
		// in no guaranteed order.
		qb.appendString("PLANNED_TASK_COND_KEY", "=", getString("PLANNED_TASK_COND_KEY"));
		return com.pelmevel.shared.dbclasses.YFS_Planned_Task_Cond_RsltDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE);
	}
}
