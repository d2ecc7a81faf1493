package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Payment_Card_Type;

/**
 * Payment card type record with no behavior beyond its parent class.
 */
public class YFS_Payment_Card_TypeImpl
    extends YFS_Payment_Card_Type
{
}
