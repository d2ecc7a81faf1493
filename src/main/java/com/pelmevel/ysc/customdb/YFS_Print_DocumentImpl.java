package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Print_Document;

/**
 * Print document record with no behavior beyond its parent class.
 */
public class YFS_Print_DocumentImpl
    extends YFS_Print_Document
{
}
