package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Order_Approval_Rule;

/**
 * Order approval rule record with no behavior beyond its parent class.
 */
public class YFS_Order_Approval_RuleImpl
    extends YFS_Order_Approval_Rule
{
}
