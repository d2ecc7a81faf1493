package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Sync_Profile;

/**
 * Sync profile record with no behavior beyond its parent class.
 */
public class YFS_Sync_ProfileImpl
    extends YFS_Sync_Profile
{
}
