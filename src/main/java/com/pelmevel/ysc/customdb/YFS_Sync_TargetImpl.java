package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Sync_Target;

/**
 * Sync target record with no behavior beyond its parent class.
 */
public class YFS_Sync_TargetImpl
    extends YFS_Sync_Target
{
}
