package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Label_Preference;

/**
 * Label preference record with no behavior beyond its parent class.
 */
public class YFS_Label_PreferenceImpl
    extends YFS_Label_Preference
{
}
