package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Charge_Name;

/**
 * Charge name record with no behavior beyond its parent class.
 */
public class YFS_Charge_NameImpl
    extends YFS_Charge_Name
{
}
