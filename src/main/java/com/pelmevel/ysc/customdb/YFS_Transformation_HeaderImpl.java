package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Transformation_Header;

/**
 * Transformation historyeader record with no behavior beyond its parent class.
 */
public class YFS_Transformation_HeaderImpl
    extends YFS_Transformation_Header
{
}
