package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Task_Type_Res_Pool;

/**
 * Task type res pool record with no behavior beyond its parent class.
 */
public class YFS_Task_Type_Res_PoolImpl
    extends YFS_Task_Type_Res_Pool
{
}
