package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Answer_Option;

/**
 * Answer option record with no behavior beyond its parent class.
 */
public class YFS_Answer_OptionImpl
    extends YFS_Answer_Option
{
}
