package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Change_Request;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CHANGE_REQUEST.
 */
public class YFS_Change_RequestDBHome extends YFCEntityDBHome<YFS_Change_Request, YFS_Change_Request> {

	/**
	 * Created when the class is initialized; getInstance always returns this same object.
	 */
	private static final YFS_Change_RequestDBHome _instance = new YFS_Change_RequestDBHome();

	protected YFS_Change_RequestDBHome() {
		super("YFS_CHANGE_REQUEST", YFS_Change_Request.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Change_RequestDBHome getInstance() {
		return _instance;
	}

	/**
	 * A new unique key for a row; keys are unique across all tables, so the table name the
	 * caller gives does not change it.
	 */
	public String getUniqueKey(YFSContext ctx, String tableName) {
		// Neither ctx nor tableName is read; every call asks createKey for a fresh key.
		return createKey();
	}
}
