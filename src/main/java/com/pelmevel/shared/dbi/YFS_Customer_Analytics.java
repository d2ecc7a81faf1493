/*
 * Ties YFS_CUSTOMER_ANALYTICS rows to their DB home so YFCEntity can load and store them; it adds
 * no accessors.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Customer_AnalyticsDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CUSTOMER_ANALYTICS.
 */
public class YFS_Customer_Analytics extends YFCEntity<YFS_Customer_Analytics> {

	public YFCEntityDBHome<YFS_Customer_Analytics, ?> getDBHomeInstance() {
		return YFS_Customer_AnalyticsDBHome.getInstance();
	}
}
