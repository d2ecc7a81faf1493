package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Carrier_Service_Dow;

/**
 * Carrier service dow record with no behavior beyond its parent class.
 */
public class YFS_Carrier_Service_DowImpl
    extends YFS_Carrier_Service_Dow
{
}
