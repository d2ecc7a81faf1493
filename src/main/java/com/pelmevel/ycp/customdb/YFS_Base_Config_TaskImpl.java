package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Config_Task;

/**
 * Base config task record with no behavior beyond its parent class.
 */
public class YFS_Base_Config_TaskImpl
    extends YFS_Base_Config_Task
{
}
