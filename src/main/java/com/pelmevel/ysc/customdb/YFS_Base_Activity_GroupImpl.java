package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Activity_Group;

/**
 * Base activity group record with no behavior beyond its parent class.
 */
public class YFS_Base_Activity_GroupImpl
    extends YFS_Base_Activity_Group
{
}
