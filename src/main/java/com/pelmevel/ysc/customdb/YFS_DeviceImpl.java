package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Device;

/**
 * Device record with no behavior beyond its parent class.
 */
public class YFS_DeviceImpl
    extends YFS_Device
{
}
