/*
 * Ties YFS_CUSTOMER_SUBSCRIPTION rows to their DB home, with no accessors of its own beyond
 * getDBHomeInstance.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Customer_SubscriptionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CUSTOMER_SUBSCRIPTION.
 */
public class YFS_Customer_Subscription extends YFCEntity<YFS_Customer_Subscription> {

	public YFCEntityDBHome<YFS_Customer_Subscription, ?> getDBHomeInstance() {
		return YFS_Customer_SubscriptionDBHome.getInstance();
	}
}
