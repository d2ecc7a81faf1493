/*
 * Maps one YFS_GDPR_RESTRICTION row, which names a table and a key within it. newInstance gets a
 * fresh row bound to a context from the table's home. The paired accessors read and write
 * TABLE_NAME and TABLE_KEY by name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_GDPR_RestrictionDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_GDPR_RESTRICTION.
 */
public class YFS_GDPR_Restriction extends YFCEntity<YFS_GDPR_Restriction> {

	public YFCEntityDBHome<YFS_GDPR_Restriction, ?> getDBHomeInstance() {
		return YFS_GDPR_RestrictionDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_GDPR_Restriction newInstance(YFCDBContext ctx) {
		return YFS_GDPR_RestrictionDBHome.getInstance().newEntityInstance(ctx);
	}

	/** TABLE_NAME. */
	public String getTable_Name() {
		return getString("TABLE_NAME");
	}

	/** Sets TABLE_NAME. */
	public void setTable_Name(String value) {
		setColumnValue("TABLE_NAME", value);
	}

	/** TABLE_KEY. */
	public String getTable_Key() {
		return getString("TABLE_KEY");
	}

	/** Sets TABLE_KEY. */
	public void setTable_Key(String value) {
		// Nothing here ties the key to the table name; the two setters are independent of each
		// other.
		setColumnValue("TABLE_KEY", value);
	}
}
