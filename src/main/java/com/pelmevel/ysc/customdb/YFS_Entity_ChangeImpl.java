package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Entity_Change;

/**
 * Entity change record with no behavior beyond its parent class.
 */
public class YFS_Entity_ChangeImpl
    extends YFS_Entity_Change
{
}
