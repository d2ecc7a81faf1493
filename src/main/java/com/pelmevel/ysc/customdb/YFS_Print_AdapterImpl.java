package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Print_Adapter;

/**
 * Print adapter record with no behavior beyond its parent class.
 */
public class YFS_Print_AdapterImpl
    extends YFS_Print_Adapter
{
}
