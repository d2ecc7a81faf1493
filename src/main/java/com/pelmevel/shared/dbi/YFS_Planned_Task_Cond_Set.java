/*
 * Wraps a YFS_PLANNED_TASK_COND_SET row, giving its key and NODE_KEY and loading its
 * YFS_PLANNED_TASK_COND rows by PLANNED_TASK_COND_SET_KEY. Each condition in turn lists its result
 * rows, so set, condition and result form a two-level lookup.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Planned_Task_Cond_SetDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PLANNED_TASK_COND_SET.
 */
public class YFS_Planned_Task_Cond_Set extends YFCEntity<YFS_Planned_Task_Cond_Set> {

	public YFCEntityDBHome<YFS_Planned_Task_Cond_Set, ?> getDBHomeInstance() {
		return YFS_Planned_Task_Cond_SetDBHome.getInstance();
	}

	/** PLANNED_TASK_COND_SET_KEY. */
	public String getPlanned_Task_Cond_Set_Key() {
		return getString("PLANNED_TASK_COND_SET_KEY");
	}

	/** NODE_KEY. */
	public String getNode_Key() {
		return getString("NODE_KEY");
	}

	/** The conditions of the set, in PRIORITY order (lowest first). */
	public java.util.List getPlanned_Task_CondList() {
		com.pelmevel.yfc.dblayer.PLTQueryBuilder qb = new com.pelmevel.yfc.dblayer.PLTQueryBuilder();
		qb.appendString("PLANNED_TASK_COND_SET_KEY", "=", getString("PLANNED_TASK_COND_SET_KEY"));
		// Conditions with equal PRIORITY have no further sort key, so their order relative to each
		// other is not fixed.
		qb.appendOrderBy("PRIORITY");
		return com.pelmevel.shared.dbclasses.YFS_Planned_Task_CondDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE);
	}
}
