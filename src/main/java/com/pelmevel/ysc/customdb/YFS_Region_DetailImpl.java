package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Region_Detail;

/**
 * Region detail record with no behavior beyond its parent class.
 */
public class YFS_Region_DetailImpl
    extends YFS_Region_Detail
{
}
