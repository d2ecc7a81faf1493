package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Entity_Lock;

/**
 * Entity lock record with no behavior beyond its parent class.
 */
public class YFS_Entity_LockImpl
    extends YFS_Entity_Lock
{
}
