package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Planned_Task_Cond_Set;

/**
 * Planned task cond set record with no behavior beyond its parent class.
 */
public class YFS_Planned_Task_Cond_SetImpl
    extends YFS_Planned_Task_Cond_Set
{
}
