package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Label_Format;

/**
 * Label format record with no behavior beyond its parent class.
 */
public class YFS_Label_FormatImpl
    extends YFS_Label_Format
{
}
