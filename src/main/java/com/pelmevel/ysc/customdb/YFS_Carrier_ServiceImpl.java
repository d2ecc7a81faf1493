package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Carrier_Service;

/**
 * Carrier service record with no behavior beyond its parent class.
 */
public class YFS_Carrier_ServiceImpl
    extends YFS_Carrier_Service
{
}
