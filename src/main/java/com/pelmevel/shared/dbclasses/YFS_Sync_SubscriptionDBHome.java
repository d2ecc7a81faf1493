/*
 * Pairs YFS_SYNC_SUBSCRIPTION with the YFS_Sync_Subscription entity class and keeps one home
 * object for all callers of getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Sync_Subscription;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SYNC_SUBSCRIPTION.
 */
public class YFS_Sync_SubscriptionDBHome extends YFCEntityDBHome<YFS_Sync_Subscription, YFS_Sync_Subscription> {

	private static final YFS_Sync_SubscriptionDBHome _instance = new YFS_Sync_SubscriptionDBHome();

	/**
	 * Protected, so a subclass may call it; each such object is distinct from _instance.
	 */
	protected YFS_Sync_SubscriptionDBHome() {
		super("YFS_SYNC_SUBSCRIPTION", YFS_Sync_Subscription.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Sync_SubscriptionDBHome getInstance() {
		return _instance;
	}
}
