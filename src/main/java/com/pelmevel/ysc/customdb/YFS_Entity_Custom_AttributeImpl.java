package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Entity_Custom_Attribute;

/**
 * Entity custom attribute record with no behavior beyond its parent class.
 */
public class YFS_Entity_Custom_AttributeImpl
    extends YFS_Entity_Custom_Attribute
{
}
