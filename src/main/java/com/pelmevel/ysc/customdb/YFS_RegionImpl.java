package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Region;

/**
 * Region record with no behavior beyond its parent class.
 */
public class YFS_RegionImpl
    extends YFS_Region
{
}
