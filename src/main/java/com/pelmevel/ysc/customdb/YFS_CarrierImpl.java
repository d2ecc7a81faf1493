package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Carrier;

/**
 * Carrier record with no behavior beyond its parent class.
 */
public class YFS_CarrierImpl
    extends YFS_Carrier
{
}
