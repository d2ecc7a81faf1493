/*
 * Ties the YFS_CUSTOMER_SUBSCRIPTION table to its entity class in the base home and exposes one
 * home built at class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer_Subscription;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CUSTOMER_SUBSCRIPTION.
 */
public class YFS_Customer_SubscriptionDBHome extends YFCEntityDBHome<YFS_Customer_Subscription, YFS_Customer_Subscription> {

	private static final YFS_Customer_SubscriptionDBHome _instance = new YFS_Customer_SubscriptionDBHome();

	protected YFS_Customer_SubscriptionDBHome() {
		// The same entity class fills both generic parameters.
		super("YFS_CUSTOMER_SUBSCRIPTION", YFS_Customer_Subscription.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Customer_SubscriptionDBHome getInstance() {
		return _instance;
	}
}
