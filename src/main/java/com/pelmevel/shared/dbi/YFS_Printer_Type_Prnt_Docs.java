/*
 * Binds the YFS_PRINTER_TYPE_PRNT_DOCS row type to its DB home singleton; it declares no column
 * accessors of its own.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Printer_Type_Prnt_DocsDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PRINTER_TYPE_PRNT_DOCS.
 */
public class YFS_Printer_Type_Prnt_Docs extends YFCEntity<YFS_Printer_Type_Prnt_Docs> {

	public YFCEntityDBHome<YFS_Printer_Type_Prnt_Docs, ?> getDBHomeInstance() {
		return YFS_Printer_Type_Prnt_DocsDBHome.getInstance();
	}
}
