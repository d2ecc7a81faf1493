package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Approval_Group;

/**
 * Approval group record with no behavior beyond its parent class.
 */
public class YFS_Approval_GroupImpl
    extends YFS_Approval_Group
{
}
