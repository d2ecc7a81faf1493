package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_SCAC_And_Service;

/**
 * SCAC and service record with no behavior beyond its parent class.
 */
public class YFS_SCAC_And_ServiceImpl
    extends YFS_SCAC_And_Service
{
}
