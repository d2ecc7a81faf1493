package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Customer_Slot_Preference;

/**
 * Customer slot preference record with no behavior beyond its parent class.
 */
public class YFS_Customer_Slot_PreferenceImpl
    extends YFS_Customer_Slot_Preference
{
}
