package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Change_Request_Assignment;

/**
 * Change request assignment record with no behavior beyond its parent class.
 */
public class YFS_Change_Request_AssignmentImpl
    extends YFS_Change_Request_Assignment
{
}
