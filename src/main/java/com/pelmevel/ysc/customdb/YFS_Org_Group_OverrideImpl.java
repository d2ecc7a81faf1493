package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Org_Group_Override;

/**
 * Organization group override record with no behavior beyond its parent class.
 */
public class YFS_Org_Group_OverrideImpl
    extends YFS_Org_Group_Override
{
}
