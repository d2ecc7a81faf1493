package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Validation_Reference;

/**
 * Validation reference record with no behavior beyond its parent class.
 */
public class YFS_Validation_ReferenceImpl
    extends YFS_Validation_Reference
{
}
