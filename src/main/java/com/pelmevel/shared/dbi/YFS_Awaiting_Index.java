package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Awaiting_IndexDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_AWAITING_INDEX.
 */
public class YFS_Awaiting_Index extends YFCEntity<YFS_Awaiting_Index> {

	public YFCEntityDBHome<YFS_Awaiting_Index, ?> getDBHomeInstance() {
		return YFS_Awaiting_IndexDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Awaiting_Index newInstance(YFCDBContext ctx) {
		return YFS_Awaiting_IndexDBHome.getInstance().newEntityInstance(ctx);
	}

	/** ENTITY_KEY. */
	public String getEntity_Key() {
		return getString("ENTITY_KEY");
	}

	/** Sets ENTITY_KEY. */
	public void setEntity_Key(String value) {
		setColumnValue("ENTITY_KEY", value);
	}

	/** Sets ENTITY_NAME. */
	public void setEntity_Name(String value) {
		setColumnValue("ENTITY_NAME", value);
	}

	/** CREATETS. */
	public YTimestamp getCreatets() {
		// Read as a YTimestamp, not as text.
		return getTimestamp("CREATETS");
	}

	/** Tells whether IS_DELETE is Y. */
	public boolean isDelete() {
		// Only an exact "Y" counts; null, "N" or a lower-case "y" give false.
		return "Y".equals(getString("IS_DELETE"));
	}

	/** Marks the row as a delete from the index. */
	public void setDelete() {
		// This class only ever writes "Y", the exact value isDelete tests for.
		setColumnValue("IS_DELETE", "Y");
	}
}
