/*
 * Ties YFS_CUSTOMER_SUBSCRIPTION_PRICE rows to their DB home. Columns are reached only through the
 * inherited YFCEntity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Customer_Subscription_PriceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CUSTOMER_SUBSCRIPTION_PRICE.
 */
public class YFS_Customer_Subscription_Price extends YFCEntity<YFS_Customer_Subscription_Price> {

	public YFCEntityDBHome<YFS_Customer_Subscription_Price, ?> getDBHomeInstance() {
		return YFS_Customer_Subscription_PriceDBHome.getInstance();
	}
}
