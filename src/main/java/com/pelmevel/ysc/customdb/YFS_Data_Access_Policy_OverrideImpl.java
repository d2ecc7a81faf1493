package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Data_Access_Policy_Override;

/**
 * Data access policy override record with no behavior beyond its parent class.
 */
public class YFS_Data_Access_Policy_OverrideImpl
    extends YFS_Data_Access_Policy_Override
{
}
