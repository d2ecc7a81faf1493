package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Productivity_Reference;

/**
 * Productivity reference record with no behavior beyond its parent class.
 */
public class YFS_Productivity_ReferenceImpl
    extends YFS_Productivity_Reference
{
}
