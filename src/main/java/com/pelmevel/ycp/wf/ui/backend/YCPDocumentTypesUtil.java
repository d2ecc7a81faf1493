package com.pelmevel.ycp.wf.ui.backend;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tables of document types whose extended columns the document type screens offer.
 */
public class YCPDocumentTypesUtil {

	private static final Map<String, Set> tables = new ConcurrentHashMap<String, Set>();

	/**
	 * Registers a table (YFS_Order_Header, ...) with the XML names of its extended columns (null
	 * for none).
	 */
	public static void registerExtendedTable(String tableName, Set extendedAttributeNames) {
		// ConcurrentHashMap cannot hold a null value, so "none" removes the entry; registering a
		// table again replaces its names.
		if (extendedAttributeNames != null) {
			tables.put(tableName, extendedAttributeNames);
		} else {
			tables.remove(tableName);
		}
	}

	/**
	 * The XML names of the extended columns of a registered table, or null.
	 */
	public static Set getExtendedAttributeNames(String tableName) {
		return tables.get(tableName);
	}
}
