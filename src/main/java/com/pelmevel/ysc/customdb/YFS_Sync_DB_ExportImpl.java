package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Sync_DB_Export;

/**
 * Sync DB export record with no behavior beyond its parent class.
 */
public class YFS_Sync_DB_ExportImpl
    extends YFS_Sync_DB_Export
{
}
