package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Charge_Category;

/**
 * Charge category record with no behavior beyond its parent class.
 */
public class YFS_Charge_CategoryImpl
    extends YFS_Charge_Category
{
}
