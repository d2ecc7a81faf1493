package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_User_Task_Type;

/**
 * User task type record with no behavior beyond its parent class.
 */
public class YFS_User_Task_TypeImpl
    extends YFS_User_Task_Type
{
}
