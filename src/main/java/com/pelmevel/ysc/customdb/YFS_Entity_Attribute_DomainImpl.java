package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Entity_Attribute_Domain;

/**
 * Entity attribute domain record with no behavior beyond its parent class.
 */
public class YFS_Entity_Attribute_DomainImpl
    extends YFS_Entity_Attribute_Domain
{
}
