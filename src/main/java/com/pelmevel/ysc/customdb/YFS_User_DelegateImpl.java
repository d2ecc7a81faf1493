package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_User_Delegate;

/**
 * User delegate record with no behavior beyond its parent class.
 */
public class YFS_User_DelegateImpl
    extends YFS_User_Delegate
{
}
