package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Vendor;

/**
 * Vendor record with no behavior beyond its parent class.
 */
public class YFS_VendorImpl
    extends YFS_Vendor
{
}
