/*
 * One shared home for YFS_RES_POOL rows, made at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Res_Pool;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_RES_POOL.
 */
public class YFS_Res_PoolDBHome extends YFCEntityDBHome<YFS_Res_Pool, YFS_Res_Pool> {

	/**
	 * Static final, so getInstance returns it with no creation step or lock.
	 */
	private static final YFS_Res_PoolDBHome _instance = new YFS_Res_PoolDBHome();

	protected YFS_Res_PoolDBHome() {
		super("YFS_RES_POOL", YFS_Res_Pool.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Res_PoolDBHome getInstance() {
		return _instance;
	}
}
