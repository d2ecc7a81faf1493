package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Customer_Sch_Preference;

/**
 * Customer sch preference record with no behavior beyond its parent class.
 */
public class YFS_Customer_Sch_PreferenceImpl
    extends YFS_Customer_Sch_Preference
{
}
