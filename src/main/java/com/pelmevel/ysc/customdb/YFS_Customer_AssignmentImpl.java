package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Customer_Assignment;

/**
 * Customer assignment record with no behavior beyond its parent class.
 */
public class YFS_Customer_AssignmentImpl
    extends YFS_Customer_Assignment
{
}
