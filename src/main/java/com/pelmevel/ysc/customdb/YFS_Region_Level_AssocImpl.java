package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Region_Level_Assoc;

/**
 * Region level assoc record with no behavior beyond its parent class.
 */
public class YFS_Region_Level_AssocImpl
    extends YFS_Region_Level_Assoc
{
}
