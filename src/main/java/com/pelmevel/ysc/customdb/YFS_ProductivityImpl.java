package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Productivity;

/**
 * Productivity record with no behavior beyond its parent class.
 */
public class YFS_ProductivityImpl
    extends YFS_Productivity
{
}
