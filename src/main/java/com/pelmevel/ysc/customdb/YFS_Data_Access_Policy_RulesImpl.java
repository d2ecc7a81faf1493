package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Data_Access_Policy_Rules;

/**
 * Data access policy rules record with no behavior beyond its parent class.
 */
public class YFS_Data_Access_Policy_RulesImpl
    extends YFS_Data_Access_Policy_Rules
{
}
