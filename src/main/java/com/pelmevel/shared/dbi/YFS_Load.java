package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_LoadDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_LOAD.
 */
public class YFS_Load extends YFCEntity<YFS_Load> {

	/**
	 * Home of YFS_LOAD, also used by the static helpers below.
	 */
	public YFCEntityDBHome<YFS_Load, ?> getDBHomeInstance() {
		return YFS_LoadDBHome.getInstance();
	}

	/** LOAD_NO. */
	public String getLoad_No() {
		return getString("LOAD_NO");
	}

	/**
	 * The table code of YFS_LOAD.
	 */
	public static String getTableCode() {
		// Static and read from the home, so it needs no row.
		return YFS_LoadDBHome.getInstance().getTableCode();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Load newInstance(YFCDBContext ctx) {
		// The row is created through the home, in the given context.
		return YFS_LoadDBHome.getInstance().newEntityInstance(ctx);
	}
}
