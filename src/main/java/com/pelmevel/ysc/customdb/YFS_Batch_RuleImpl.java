package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Batch_Rule;

/**
 * Batch rule record with no behavior beyond its parent class.
 */
public class YFS_Batch_RuleImpl
    extends YFS_Batch_Rule
{
}
