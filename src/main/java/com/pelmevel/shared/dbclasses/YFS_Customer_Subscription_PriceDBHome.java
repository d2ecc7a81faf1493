/*
 * Supplies the YFS_CUSTOMER_SUBSCRIPTION_PRICE table and its entity class to the base home and
 * hands out one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer_Subscription_Price;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CUSTOMER_SUBSCRIPTION_PRICE.
 */
public class YFS_Customer_Subscription_PriceDBHome extends YFCEntityDBHome<YFS_Customer_Subscription_Price, YFS_Customer_Subscription_Price> {

	/**
	 * Created eagerly during class initialization, so no lazy setup or synchronization is needed
	 * in getInstance.
	 */
	private static final YFS_Customer_Subscription_PriceDBHome _instance = new YFS_Customer_Subscription_PriceDBHome();

	protected YFS_Customer_Subscription_PriceDBHome() {
		super("YFS_CUSTOMER_SUBSCRIPTION_PRICE", YFS_Customer_Subscription_Price.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Customer_Subscription_PriceDBHome getInstance() {
		return _instance;
	}
}
