package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Index_StatusDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INDEX_STATUS.
 */
public class YFS_Index_Status extends YFCEntity<YFS_Index_Status> {

	public YFCEntityDBHome<YFS_Index_Status, ?> getDBHomeInstance() {
		return YFS_Index_StatusDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Index_Status newInstance(YFCDBContext ctx) {
		// Static, so a status row can be made from a context alone.
		return YFS_Index_StatusDBHome.getInstance().newEntityInstance(ctx);
	}

	/** INDEX_NAME. */
	public String getIndex_Name() {
		return getString("INDEX_NAME");
	}

	/** Sets INDEX_NAME. */
	public void setIndex_Name(String value) {
		setColumnValue("INDEX_NAME", value);
	}

	/** Sets INDEX_WORKING. */
	public void setIndex_Working(String value) {
		// The raw value is stored; only an exact Y later makes isIndexWorking true.
		setColumnValue("INDEX_WORKING", value);
	}

	/** Sets SEARCH_WORKING. */
	public void setSearch_Working(String value) {
		setColumnValue("SEARCH_WORKING", value);
	}

	/** Tells whether INDEX_WORKING is Y. */
	public boolean isIndexWorking() {
		// Exact Y only; null, blank or any other value reads as not working.
		return "Y".equals(getString("INDEX_WORKING"));
	}

	/** Tells whether SEARCH_WORKING is Y. */
	public boolean isSearchWorking() {
		// Same rule as isIndexWorking: any value but Y is false.
		return "Y".equals(getString("SEARCH_WORKING"));
	}
}
