/*
 * Supplies the YFS_CONFIRM_DEMAND_PLAN table and entity class to the base home, and hands out one
 * home built when the class loads.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Confirm_Demand_Plan;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CONFIRM_DEMAND_PLAN.
 */
public class YFS_Confirm_Demand_PlanDBHome extends YFCEntityDBHome<YFS_Confirm_Demand_Plan, YFS_Confirm_Demand_Plan> {

	private static final YFS_Confirm_Demand_PlanDBHome _instance = new YFS_Confirm_Demand_PlanDBHome();

	protected YFS_Confirm_Demand_PlanDBHome() {
		super("YFS_CONFIRM_DEMAND_PLAN", YFS_Confirm_Demand_Plan.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Confirm_Demand_PlanDBHome getInstance() {
		// Every call returns the same prebuilt object without any locking.
		return _instance;
	}
}
