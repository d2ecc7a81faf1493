package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Node_Notification_Dow;

/**
 * Node notification dow record with no behavior beyond its parent class.
 */
public class YFS_Node_Notification_DowImpl
    extends YFS_Node_Notification_Dow
{
}
