/*
 * Single shared home for YFS_PRINT_DOCUMENT_TRAN_ATTR, tied to the YFS_Print_Document_Tran_Attr
 * class and created when the class initializes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Print_Document_Tran_Attr;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PRINT_DOCUMENT_TRAN_ATTR.
 */
public class YFS_Print_Document_Tran_AttrDBHome extends YFCEntityDBHome<YFS_Print_Document_Tran_Attr, YFS_Print_Document_Tran_Attr> {

	/**
	 * Static final, so getInstance needs no lazy creation or locking to return it.
	 */
	private static final YFS_Print_Document_Tran_AttrDBHome _instance = new YFS_Print_Document_Tran_AttrDBHome();

	protected YFS_Print_Document_Tran_AttrDBHome() {
		super("YFS_PRINT_DOCUMENT_TRAN_ATTR", YFS_Print_Document_Tran_Attr.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Print_Document_Tran_AttrDBHome getInstance() {
		return _instance;
	}
}
