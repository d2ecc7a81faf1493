/*
 * Binds the YFS_CUSTOMER_ANALYTICS table to its entity class via the base home and serves one
 * shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer_Analytics;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CUSTOMER_ANALYTICS.
 */
public class YFS_Customer_AnalyticsDBHome extends YFCEntityDBHome<YFS_Customer_Analytics, YFS_Customer_Analytics> {

	/**
	 * Created eagerly at class load, so getInstance needs no null check.
	 */
	private static final YFS_Customer_AnalyticsDBHome _instance = new YFS_Customer_AnalyticsDBHome();

	protected YFS_Customer_AnalyticsDBHome() {
		super("YFS_CUSTOMER_ANALYTICS", YFS_Customer_Analytics.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Customer_AnalyticsDBHome getInstance() {
		return _instance;
	}
}
