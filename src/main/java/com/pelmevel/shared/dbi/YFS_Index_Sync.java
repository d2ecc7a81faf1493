package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Index_SyncDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INDEX_SYNC.
 */
public class YFS_Index_Sync extends YFCEntity<YFS_Index_Sync> {

	public YFCEntityDBHome<YFS_Index_Sync, ?> getDBHomeInstance() {
		return YFS_Index_SyncDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Index_Sync newInstance(YFCDBContext ctx) {
		// Static, so a sync row can be made from a context alone.
		return YFS_Index_SyncDBHome.getInstance().newEntityInstance(ctx);
	}

	/** INDEX_SYNC_KEY. */
	public String getIndex_Sync_Key() {
		return getString("INDEX_SYNC_KEY");
	}

	/** INDEX_NAME. */
	public String getIndex_Name() {
		return getString("INDEX_NAME");
	}

	/** Sets INDEX_NAME. */
	public void setIndex_Name(String value) {
		setColumnValue("INDEX_NAME", value);
	}

	/** ENTERPRISE_CODE. */
	public String getEnterprise_Code() {
		return getString("ENTERPRISE_CODE");
	}

	/** Sets ENTERPRISE_CODE. */
	public void setEnterprise_Code(String value) {
		setColumnValue("ENTERPRISE_CODE", value);
	}

	/** Tells whether IN_SYNC is Y. */
	public boolean isInSync() {
		// A row where IN_SYNC was never set reads as not in sync.
		return "Y".equals(getString("IN_SYNC"));
	}

	/** Marks the index in sync for the enterprise. */
	public void setInSync() {
		// Writes exactly the Y that isInSync tests for.
		setColumnValue("IN_SYNC", "Y");
	}

	/** Marks the index not in sync for the enterprise. */
	public void setNotInSync() {
		setColumnValue("IN_SYNC", "N");
	}
}
