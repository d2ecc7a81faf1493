/*
 * Maps one YFS_SYNC_SUBSCRIPTION row with no getters of its own; the inherited YFCEntity methods
 * read its columns.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Sync_SubscriptionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SYNC_SUBSCRIPTION.
 */
public class YFS_Sync_Subscription extends YFCEntity<YFS_Sync_Subscription> {

	public YFCEntityDBHome<YFS_Sync_Subscription, ?> getDBHomeInstance() {
		return YFS_Sync_SubscriptionDBHome.getInstance();
	}
}
