package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Customer_Analytics;

/**
 * Customer analytics record with no behavior beyond its parent class.
 */
public class YFS_Customer_AnalyticsImpl
    extends YFS_Customer_Analytics
{
}
