package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Index_Status;

/**
 * Index status record with no behavior beyond its parent class.
 */
public class YFS_Index_StatusImpl
    extends YFS_Index_Status
{
}
