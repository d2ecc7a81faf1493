package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_SCAC;

/**
 * SCAC record with no behavior beyond its parent class.
 */
public class YFS_SCACImpl
    extends YFS_SCAC
{
}
