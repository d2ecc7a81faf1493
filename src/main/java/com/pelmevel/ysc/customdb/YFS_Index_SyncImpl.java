package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Index_Sync;

/**
 * Index sync record with no behavior beyond its parent class.
 */
public class YFS_Index_SyncImpl
    extends YFS_Index_Sync
{
}
