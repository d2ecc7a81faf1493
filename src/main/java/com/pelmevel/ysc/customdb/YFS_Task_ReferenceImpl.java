package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Task_Reference;

/**
 * Task reference record with no behavior beyond its parent class.
 */
public class YFS_Task_ReferenceImpl
    extends YFS_Task_Reference
{
}
