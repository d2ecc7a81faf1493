package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_LoadDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_LOAD.
 */
public class YFS_Load extends YFCEntity<YFS_Load> {

	public YFCEntityDBHome<YFS_Load, ?> getDBHomeInstance() {
		return YFS_LoadDBHome.getInstance();
	}

	/** LOAD_NO. */
	public String getLoad_No() {
		return getString("LOAD_NO");
	}
}
