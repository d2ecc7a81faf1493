package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_User_Tran_Constraints;

/**
 * User tran constraints record with no behavior beyond its parent class.
 */
public class YFS_User_Tran_ConstraintsImpl
    extends YFS_User_Tran_Constraints
{
}
