package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Change_Request_User;

/**
 * Change request user record with no behavior beyond its parent class.
 */
public class YFS_Change_Request_UserImpl
    extends YFS_Change_Request_User
{
}
