package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Answer_Capacity_Impact;

/**
 * Answer capacity impact record with no behavior beyond its parent class.
 */
public class YFS_Answer_Capacity_ImpactImpl
    extends YFS_Answer_Capacity_Impact
{
}
