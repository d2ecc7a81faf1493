package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Customer_Payment_Method;

/**
 * Customer payment method record with no behavior beyond its parent class.
 */
public class YFS_Customer_Payment_MethodImpl
    extends YFS_Customer_Payment_Method
{
}
