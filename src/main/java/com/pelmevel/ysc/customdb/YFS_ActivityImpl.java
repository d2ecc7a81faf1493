package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Activity;

/**
 * Activity record with no behavior beyond its parent class.
 */
public class YFS_ActivityImpl
    extends YFS_Activity
{
}
