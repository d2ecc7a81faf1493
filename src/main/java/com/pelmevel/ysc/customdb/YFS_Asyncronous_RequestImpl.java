package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Asyncronous_Request;

/**
 * Asyncronous request record with no behavior beyond its parent class.
 */
public class YFS_Asyncronous_RequestImpl
    extends YFS_Asyncronous_Request
{
}
