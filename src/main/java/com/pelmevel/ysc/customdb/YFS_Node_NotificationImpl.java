package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Node_Notification;

/**
 * Node notification record with no behavior beyond its parent class.
 */
public class YFS_Node_NotificationImpl
    extends YFS_Node_Notification
{
}
