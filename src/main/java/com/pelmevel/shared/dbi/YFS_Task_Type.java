package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Productivity_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TASK_TYPE.
 */
public class YFS_Task_Type extends YFCEntity<YFS_Task_Type> {

	public YFCEntityDBHome<YFS_Task_Type, ?> getDBHomeInstance() {
		return YFS_Task_TypeDBHome.getInstance();
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** TASK_TYPE. */
	public String getTask_Type() {
		return getString("TASK_TYPE");
	}

	/** ACTIVITY_CODE. */
	public String getActivity_Code() {
		return getString("ACTIVITY_CODE");
	}

	/** ACTIVITY_GROUP_ID. */
	public String getActivity_Group_Id() {
		return getString("ACTIVITY_GROUP_ID");
	}

	/** PRODUCTIVITY_TYPE. */
	public String getProductivity_Type() {
		return getString("PRODUCTIVITY_TYPE");
	}

	/**
	 * The productivity type of the task type (same PRODUCTIVITY_TYPE and ORGANIZATION_CODE), or null when it has none.
	 */
	public YFS_Productivity_Type getProductivityType() {
		String type = getProductivity_Type();
		if (type == null || type.trim().length() == 0) {
			return null;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("PRODUCTIVITY_TYPE", "=", type);
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", getOrganization_Code());
		return YFS_Productivity_TypeDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}
}
