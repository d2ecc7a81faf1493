package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Inventory_Org_Relationship;

/**
 * Inventory org relationship record with no behavior beyond its parent class.
 */
public class YFS_Inventory_Org_RelationshipImpl
    extends YFS_Inventory_Org_Relationship
{
}
