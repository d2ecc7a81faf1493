package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Device_Type;

/**
 * Device type record with no behavior beyond its parent class.
 */
public class YFS_Device_TypeImpl
    extends YFS_Device_Type
{
}
