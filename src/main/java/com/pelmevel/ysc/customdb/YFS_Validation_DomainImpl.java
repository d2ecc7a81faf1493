package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Validation_Domain;

/**
 * Validation domain record with no behavior beyond its parent class.
 */
public class YFS_Validation_DomainImpl
    extends YFS_Validation_Domain
{
}
