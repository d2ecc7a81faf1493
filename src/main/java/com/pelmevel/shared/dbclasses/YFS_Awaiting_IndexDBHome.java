/*
 * One shared home for YFS_AWAITING_INDEX, linking the table name to the YFS_Awaiting_Index entity
 * class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Awaiting_Index;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_AWAITING_INDEX.
 */
public class YFS_Awaiting_IndexDBHome extends YFCEntityDBHome<YFS_Awaiting_Index, YFS_Awaiting_Index> {

	/**
	 * Eager static creation means getInstance needs no locking.
	 */
	private static final YFS_Awaiting_IndexDBHome _instance = new YFS_Awaiting_IndexDBHome();

	protected YFS_Awaiting_IndexDBHome() {
		super("YFS_AWAITING_INDEX", YFS_Awaiting_Index.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Awaiting_IndexDBHome getInstance() {
		return _instance;
	}
}
