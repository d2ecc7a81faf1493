/*
 * Binds the table name PLT_DB_POOL to the entity class PLT_DbPool in one shared home, which
 * getInstance returns.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.PLT_DbPool;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of PLT_DB_POOL.
 */
public class PLT_DbPoolDBHome extends YFCEntityDBHome<PLT_DbPool, PLT_DbPool> {

	private static final PLT_DbPoolDBHome _instance = new PLT_DbPoolDBHome();

	protected PLT_DbPoolDBHome() {
		super("PLT_DB_POOL", PLT_DbPool.class);
	}

	/**
	 * The single instance.
	 */
	public static PLT_DbPoolDBHome getInstance() {
		// Every call returns this same object, made once at class initialization.
		return _instance;
	}
}
