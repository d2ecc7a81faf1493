package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Transformation_Header_Locale;

/**
 * Transformation historyeader locale record with no behavior beyond its parent class.
 */
public class YFS_Transformation_Header_LocaleImpl
    extends YFS_Transformation_Header_Locale
{
}
