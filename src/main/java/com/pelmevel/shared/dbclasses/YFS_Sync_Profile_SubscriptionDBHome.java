/*
 * Binds the YFS_SYNC_PROFILE_SUBSCRIPTION table to the YFS_Sync_Profile_Subscription class and
 * exposes a single shared home through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Sync_Profile_Subscription;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SYNC_PROFILE_SUBSCRIPTION.
 */
public class YFS_Sync_Profile_SubscriptionDBHome extends YFCEntityDBHome<YFS_Sync_Profile_Subscription, YFS_Sync_Profile_Subscription> {

	/**
	 * Initialized eagerly with the class, so concurrent first calls to getInstance see one object.
	 */
	private static final YFS_Sync_Profile_SubscriptionDBHome _instance = new YFS_Sync_Profile_SubscriptionDBHome();

	protected YFS_Sync_Profile_SubscriptionDBHome() {
		super("YFS_SYNC_PROFILE_SUBSCRIPTION", YFS_Sync_Profile_Subscription.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Sync_Profile_SubscriptionDBHome getInstance() {
		return _instance;
	}
}
