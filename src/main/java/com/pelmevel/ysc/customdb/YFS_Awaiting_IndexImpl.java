package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Awaiting_Index;

/**
 * Awaiting index record with no behavior beyond its parent class.
 */
public class YFS_Awaiting_IndexImpl
    extends YFS_Awaiting_Index
{
}
