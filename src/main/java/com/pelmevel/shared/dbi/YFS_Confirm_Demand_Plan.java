/*
 * Builds and reads YFS_CONFIRM_DEMAND_PLAN rows. newInstance gets a context-bound row from the
 * home, and callers then fill ORGANIZATION_CODE, PLANNED_FOR_DATE and PLANNED_ON_TIMESTAMP through
 * the setters. Only the timestamp can be read back through this class.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Confirm_Demand_PlanDBHome;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CONFIRM_DEMAND_PLAN.
 */
public class YFS_Confirm_Demand_Plan extends YFCEntity<YFS_Confirm_Demand_Plan> {

	public YFCEntityDBHome<YFS_Confirm_Demand_Plan, ?> getDBHomeInstance() {
		return YFS_Confirm_Demand_PlanDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Confirm_Demand_Plan newInstance(YFCDBContext ctx) {
		return YFS_Confirm_Demand_PlanDBHome.getInstance().newEntityInstance(ctx);
	}

	/** Sets ORGANIZATION_CODE. */
	public void setOrganization_Code(String value) {
		setColumnValue("ORGANIZATION_CODE", value);
	}

	/** Sets PLANNED_FOR_DATE. */
	public void setPlanned_For_Date(YDate value) {
		// The planned-for value is stored as a YDate, a calendar day, while the planned-on value
		// below is a full YTimestamp.
		setColumnValue("PLANNED_FOR_DATE", value);
	}

	/** PLANNED_ON_TIMESTAMP. */
	public YTimestamp getPlanned_On_Timestamp() {
		// Reads the column through getTimestamp, so it comes back as the same YTimestamp type the
		// setter stores.
		return getTimestamp("PLANNED_ON_TIMESTAMP");
	}

	/** Sets PLANNED_ON_TIMESTAMP. */
	public void setPlanned_On_Timestamp(YTimestamp value) {
		setColumnValue("PLANNED_ON_TIMESTAMP", value);
	}
}
