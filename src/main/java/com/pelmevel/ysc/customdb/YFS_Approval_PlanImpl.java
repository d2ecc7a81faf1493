package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Approval_Plan;

/**
 * Approval plan record with no behavior beyond its parent class.
 */
public class YFS_Approval_PlanImpl
    extends YFS_Approval_Plan
{
}
