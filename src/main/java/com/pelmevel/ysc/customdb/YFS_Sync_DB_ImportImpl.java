package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Sync_DB_Import;

/**
 * Sync DB import record with no behavior beyond its parent class.
 */
public class YFS_Sync_DB_ImportImpl
    extends YFS_Sync_DB_Import
{
}
