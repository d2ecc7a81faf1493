package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Printer_Type_Prnt_Docs;

/**
 * Printer type prnt docs record with no behavior beyond its parent class.
 */
public class YFS_Printer_Type_Prnt_DocsImpl
    extends YFS_Printer_Type_Prnt_Docs
{
}
