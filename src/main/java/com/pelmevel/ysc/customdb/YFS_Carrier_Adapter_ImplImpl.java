package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Carrier_Adapter_Impl;

/**
 * Carrier adapter impl record with no behavior beyond its parent class.
 */
public class YFS_Carrier_Adapter_ImplImpl
    extends YFS_Carrier_Adapter_Impl
{
}
