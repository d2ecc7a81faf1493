/*
 * Pairs the YFS_HOLD_TYPE_TRAN table with its entity class through the base home and exposes one
 * shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Hold_Type_Tran;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_HOLD_TYPE_TRAN.
 */
public class YFS_Hold_Type_TranDBHome extends YFCEntityDBHome<YFS_Hold_Type_Tran, YFS_Hold_Type_Tran> {

	private static final YFS_Hold_Type_TranDBHome _instance = new YFS_Hold_Type_TranDBHome();

	protected YFS_Hold_Type_TranDBHome() {
		super("YFS_HOLD_TYPE_TRAN", YFS_Hold_Type_Tran.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Hold_Type_TranDBHome getInstance() {
		// Returns the same object built at class load on every call.
		return _instance;
	}
}
