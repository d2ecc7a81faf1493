package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Customer_Subscription_Price;

/**
 * Customer subscription price record with no behavior beyond its parent class.
 */
public class YFS_Customer_Subscription_PriceImpl
    extends YFS_Customer_Subscription_Price
{
}
