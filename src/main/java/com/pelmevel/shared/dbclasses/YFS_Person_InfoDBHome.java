package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PERSON_INFO.
 */
public class YFS_Person_InfoDBHome extends YFCEntityDBHome<YFS_Person_Info, YFS_Person_Info> {

	private static final YFS_Person_InfoDBHome _instance = new YFS_Person_InfoDBHome();

	protected YFS_Person_InfoDBHome() {
		super("YFS_PERSON_INFO", YFS_Person_Info.class);
	}

	/**
	 * A home of another table holding person info rows (the history table).
	 */
	protected YFS_Person_InfoDBHome(String tableName, Class<? extends YFS_Person_Info> entityClass) {
		super(tableName, entityClass);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Person_InfoDBHome getInstance() {
		// Static, so not overridden: YFS_Person_Info_HDBHome.getInstance hides this one, and calls
		// through this class always get the YFS_PERSON_INFO home.
		return _instance;
	}
}
