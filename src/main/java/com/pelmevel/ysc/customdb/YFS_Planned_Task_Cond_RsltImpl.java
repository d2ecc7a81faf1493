package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Planned_Task_Cond_Rslt;

/**
 * Planned task cond rslt record with no behavior beyond its parent class.
 */
public class YFS_Planned_Task_Cond_RsltImpl
    extends YFS_Planned_Task_Cond_Rslt
{
}
