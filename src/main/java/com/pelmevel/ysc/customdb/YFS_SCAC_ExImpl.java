package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_SCAC_Ex;

/**
 * SCAC ex record with no behavior beyond its parent class.
 */
public class YFS_SCAC_ExImpl
    extends YFS_SCAC_Ex
{
}
