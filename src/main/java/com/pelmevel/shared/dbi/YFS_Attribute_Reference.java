/*
 * Wraps a YFS_ATTRIBUTE_REFERENCE row and exposes its table name and reference name as read-only
 * text from the inherited column store, with the home singleton naming the table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Attribute_ReferenceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ATTRIBUTE_REFERENCE.
 */
public class YFS_Attribute_Reference extends YFCEntity<YFS_Attribute_Reference> {

	public YFCEntityDBHome<YFS_Attribute_Reference, ?> getDBHomeInstance() {
		return YFS_Attribute_ReferenceDBHome.getInstance();
	}

	/** TABLE_NAME. */
	public String getTable_Name() {
		return getString("TABLE_NAME");
	}

	/** REFERENCE_NAME. */
	public String getReference_Name() {
		return getString("REFERENCE_NAME");
	}
}
