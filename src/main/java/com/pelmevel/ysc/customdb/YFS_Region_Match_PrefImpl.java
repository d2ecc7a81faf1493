package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Region_Match_Pref;

/**
 * Region match pref record with no behavior beyond its parent class.
 */
public class YFS_Region_Match_PrefImpl
    extends YFS_Region_Match_Pref
{
}
