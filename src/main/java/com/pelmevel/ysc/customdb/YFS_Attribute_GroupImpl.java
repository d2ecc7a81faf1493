package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Attribute_Group;

/**
 * Attribute group record with no behavior beyond its parent class.
 */
public class YFS_Attribute_GroupImpl
    extends YFS_Attribute_Group
{
}
