package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Change_Request;

/**
 * Change request record with no behavior beyond its parent class.
 */
public class YFS_Change_RequestImpl
    extends YFS_Change_Request
{
}
