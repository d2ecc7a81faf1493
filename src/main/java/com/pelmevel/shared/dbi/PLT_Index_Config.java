/*
 * Wraps a PLT_INDEX_CONFIG row with read-only index name and version and a read-write
 * update-required flag, each reached by column name through the inherited accessors.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.PLT_Index_ConfigDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of PLT_INDEX_CONFIG.
 */
public class PLT_Index_Config extends YFCEntity<PLT_Index_Config> {

	public YFCEntityDBHome<PLT_Index_Config, ?> getDBHomeInstance() {
		return PLT_Index_ConfigDBHome.getInstance();
	}

	/** INDEX_NAME. */
	public String getIndex_Name() {
		return getString("INDEX_NAME");
	}

	/** INDEX_VERSION. */
	public long getIndex_Version() {
		return getLong("INDEX_VERSION");
	}

	/** INDEX_UPDATE_REQUIRED. */
	public String getIndex_Update_Required() {
		return getString("INDEX_UPDATE_REQUIRED");
	}

	/** Sets INDEX_UPDATE_REQUIRED. */
	public void setIndex_Update_Required(String value) {
		// Stores the flag text exactly as given; no value check is made here.
		setColumnValue("INDEX_UPDATE_REQUIRED", value);
	}
}
