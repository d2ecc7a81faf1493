/*
 * Binds the table name YFS_APPROVAL_PLAN to the entity class YFS_Approval_Plan in a single home,
 * which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Approval_Plan;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_APPROVAL_PLAN.
 */
public class YFS_Approval_PlanDBHome extends YFCEntityDBHome<YFS_Approval_Plan, YFS_Approval_Plan> {

	private static final YFS_Approval_PlanDBHome _instance = new YFS_Approval_PlanDBHome();

	/**
	 * Protected, so only this package and subclasses can create another home.
	 */
	protected YFS_Approval_PlanDBHome() {
		super("YFS_APPROVAL_PLAN", YFS_Approval_Plan.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Approval_PlanDBHome getInstance() {
		return _instance;
	}
}
