package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Customer_Assignment_Lookup;

/**
 * Customer assignment lookup record with no behavior beyond its parent class.
 */
public class YFS_Customer_Assignment_LookupImpl
    extends YFS_Customer_Assignment_Lookup
{
}
