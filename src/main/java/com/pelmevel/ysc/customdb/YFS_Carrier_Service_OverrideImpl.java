package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Carrier_Service_Override;

/**
 * Carrier service override record with no behavior beyond its parent class.
 */
public class YFS_Carrier_Service_OverrideImpl
    extends YFS_Carrier_Service_Override
{
}
