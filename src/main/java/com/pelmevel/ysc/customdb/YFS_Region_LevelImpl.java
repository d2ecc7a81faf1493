package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Region_Level;

/**
 * Region level record with no behavior beyond its parent class.
 */
public class YFS_Region_LevelImpl
    extends YFS_Region_Level
{
}
