package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Region_Schema;

/**
 * Region schema record with no behavior beyond its parent class.
 */
public class YFS_Region_SchemaImpl
    extends YFS_Region_Schema
{
}
