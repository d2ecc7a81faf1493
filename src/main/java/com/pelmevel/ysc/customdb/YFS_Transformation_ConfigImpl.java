package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Transformation_Config;

/**
 * Transformation config record with no behavior beyond its parent class.
 */
public class YFS_Transformation_ConfigImpl
    extends YFS_Transformation_Config
{
}
