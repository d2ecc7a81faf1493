package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Node_Service_Pickup_Dow;

/**
 * Node service pickup dow record with no behavior beyond its parent class.
 */
public class YFS_Node_Service_Pickup_DowImpl
    extends YFS_Node_Service_Pickup_Dow
{
}
