package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Device_Sub_Type;

/**
 * Device sub type record with no behavior beyond its parent class.
 */
public class YFS_Device_Sub_TypeImpl
    extends YFS_Device_Sub_Type
{
}
