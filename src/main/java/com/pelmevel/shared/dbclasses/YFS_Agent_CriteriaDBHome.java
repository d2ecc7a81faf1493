/*
 * Binds the table name YFS_AGENT_CRITERIA to the entity class YFS_Agent_Criteria in a single home,
 * which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Agent_Criteria;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_AGENT_CRITERIA.
 */
public class YFS_Agent_CriteriaDBHome extends YFCEntityDBHome<YFS_Agent_Criteria, YFS_Agent_Criteria> {

	private static final YFS_Agent_CriteriaDBHome _instance = new YFS_Agent_CriteriaDBHome();

	/**
	 * Protected, so only this package and subclasses can create another home.
	 */
	protected YFS_Agent_CriteriaDBHome() {
		super("YFS_AGENT_CRITERIA", YFS_Agent_Criteria.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Agent_CriteriaDBHome getInstance() {
		return _instance;
	}
}
