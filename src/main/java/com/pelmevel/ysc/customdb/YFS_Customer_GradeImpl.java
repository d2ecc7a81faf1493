package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Customer_Grade;

/**
 * Customer grade record with no behavior beyond its parent class.
 */
public class YFS_Customer_GradeImpl
    extends YFS_Customer_Grade
{
}
