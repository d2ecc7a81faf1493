/*
 * Binds the YFS_HOLD_TYPE table to its entity class in the base home and serves one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Hold_Type;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_HOLD_TYPE.
 */
public class YFS_Hold_TypeDBHome extends YFCEntityDBHome<YFS_Hold_Type, YFS_Hold_Type> {

	/**
	 * Built eagerly at class initialization.
	 */
	private static final YFS_Hold_TypeDBHome _instance = new YFS_Hold_TypeDBHome();

	protected YFS_Hold_TypeDBHome() {
		super("YFS_HOLD_TYPE", YFS_Hold_Type.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Hold_TypeDBHome getInstance() {
		return _instance;
	}
}
