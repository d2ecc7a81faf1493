/*
 * Holds one home for the YFS_PRINTER_TYPE_PRNT_DOCS table, built at class initialization and
 * returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Printer_Type_Prnt_Docs;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PRINTER_TYPE_PRNT_DOCS.
 */
public class YFS_Printer_Type_Prnt_DocsDBHome extends YFCEntityDBHome<YFS_Printer_Type_Prnt_Docs, YFS_Printer_Type_Prnt_Docs> {

	private static final YFS_Printer_Type_Prnt_DocsDBHome _instance = new YFS_Printer_Type_Prnt_DocsDBHome();

	protected YFS_Printer_Type_Prnt_DocsDBHome() {
		// Hands the base the table name and row class; that class is also both of the base's type
		// arguments.
		super("YFS_PRINTER_TYPE_PRNT_DOCS", YFS_Printer_Type_Prnt_Docs.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Printer_Type_Prnt_DocsDBHome getInstance() {
		return _instance;
	}
}
