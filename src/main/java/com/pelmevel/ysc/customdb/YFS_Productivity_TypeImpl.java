package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Productivity_Type;

/**
 * Productivity type record with no behavior beyond its parent class.
 */
public class YFS_Productivity_TypeImpl
    extends YFS_Productivity_Type
{
}
