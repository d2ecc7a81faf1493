package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Enterprise_Colony_Map;

/**
 * Enterprise colony map record with no behavior beyond its parent class.
 */
public class YFS_Enterprise_Colony_MapImpl
    extends YFS_Enterprise_Colony_Map
{
}
