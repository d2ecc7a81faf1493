package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Node_Notification_Period;

/**
 * Node notification period record with no behavior beyond its parent class.
 */
public class YFS_Node_Notification_PeriodImpl
    extends YFS_Node_Notification_Period
{
}
