/*
 * Joins the YFS_OPPORTUNITY table to the YFS_Opportunity row class and keeps one home for all
 * callers.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Opportunity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_OPPORTUNITY.
 */
public class YFS_OpportunityDBHome extends YFCEntityDBHome<YFS_Opportunity, YFS_Opportunity> {

	/**
	 * Created once at class initialization and never replaced.
	 */
	private static final YFS_OpportunityDBHome _instance = new YFS_OpportunityDBHome();

	protected YFS_OpportunityDBHome() {
		super("YFS_OPPORTUNITY", YFS_Opportunity.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_OpportunityDBHome getInstance() {
		return _instance;
	}
}
