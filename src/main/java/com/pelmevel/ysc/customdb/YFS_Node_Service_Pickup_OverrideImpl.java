package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Node_Service_Pickup_Override;

/**
 * Node service pickup override record with no behavior beyond its parent class.
 */
public class YFS_Node_Service_Pickup_OverrideImpl
    extends YFS_Node_Service_Pickup_Override
{
}
