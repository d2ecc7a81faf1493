/*
 * Hands the base home the YFS_ENTITY_CHANGE table name and entity class and serves one shared
 * home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Entity_Change;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ENTITY_CHANGE.
 */
public class YFS_Entity_ChangeDBHome extends YFCEntityDBHome<YFS_Entity_Change, YFS_Entity_Change> {

	private static final YFS_Entity_ChangeDBHome _instance = new YFS_Entity_ChangeDBHome();

	protected YFS_Entity_ChangeDBHome() {
		super("YFS_ENTITY_CHANGE", YFS_Entity_Change.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Entity_ChangeDBHome getInstance() {
		// Same object on every call, built at class load.
		return _instance;
	}
}
