package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Scac_Adapter_Support;

/**
 * Scac adapter support record with no behavior beyond its parent class.
 */
public class YFS_Scac_Adapter_SupportImpl
    extends YFS_Scac_Adapter_Support
{
}
