package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Productivity_TypeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PRODUCTIVITY_TYPE.
 */
public class YFS_Productivity_Type extends YFCEntity<YFS_Productivity_Type> {

	public YFCEntityDBHome<YFS_Productivity_Type, ?> getDBHomeInstance() {
		return YFS_Productivity_TypeDBHome.getInstance();
	}

	/** PRODUCTIVITY_TYPE. */
	public String getProductivity_Type() {
		return getString("PRODUCTIVITY_TYPE");
	}

	/** MAX_IDLE_TIME_BETWEEN_TASKS. */
	public double getMax_Idle_Time_Between_Tasks() {
		return getDouble("MAX_IDLE_TIME_BETWEEN_TASKS");
	}
}
