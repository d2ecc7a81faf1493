package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Planned_Task;

/**
 * Planned task record with no behavior beyond its parent class.
 */
public class YFS_Planned_TaskImpl
    extends YFS_Planned_Task
{
}
