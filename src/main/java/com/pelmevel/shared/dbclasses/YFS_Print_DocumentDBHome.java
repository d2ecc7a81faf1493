package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Print_Document;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PRINT_DOCUMENT.
 */
public class YFS_Print_DocumentDBHome extends YFCEntityDBHome<YFS_Print_Document, YFS_Print_Document> {

	/**
	 * Shared single instance, made at class initialization.
	 */
	private static final YFS_Print_DocumentDBHome _instance = new YFS_Print_DocumentDBHome();

	protected YFS_Print_DocumentDBHome() {
		super("YFS_PRINT_DOCUMENT", YFS_Print_Document.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Print_DocumentDBHome getInstance() {
		return _instance;
	}

	/**
	 * The XML name of a list of print documents: PrintDocuments, the root of printDocumentSet's
	 * input and of nested document sets.
	 */
	public String getListXMLName() {
		// Renaming this literal renames the list element that printDocumentSet input and nested
		// document sets must use.
		return "PrintDocuments";
	}
}
