package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Additional_Attribute;

/**
 * Additional attribute record with no behavior beyond its parent class.
 */
public class YFS_Additional_AttributeImpl
    extends YFS_Additional_Attribute
{
}
