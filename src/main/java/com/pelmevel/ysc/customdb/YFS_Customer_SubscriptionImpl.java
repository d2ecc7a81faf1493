package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Customer_Subscription;

/**
 * Customer subscription record with no behavior beyond its parent class.
 */
public class YFS_Customer_SubscriptionImpl
    extends YFS_Customer_Subscription
{
}
