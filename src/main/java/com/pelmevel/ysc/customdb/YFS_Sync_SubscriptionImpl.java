package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Sync_Subscription;

/**
 * Sync subscription record with no behavior beyond its parent class.
 */
public class YFS_Sync_SubscriptionImpl
    extends YFS_Sync_Subscription
{
}
