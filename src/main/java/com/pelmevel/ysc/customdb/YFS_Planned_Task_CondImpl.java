package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Planned_Task_Cond;

/**
 * Planned task cond record with no behavior beyond its parent class.
 */
public class YFS_Planned_Task_CondImpl
    extends YFS_Planned_Task_Cond
{
}
