/*
 * Binds the table name PLT_DB_COLONY_POOL to the entity class PLT_DbColonyPool in a single home,
 * which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.PLT_DbColonyPool;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of PLT_DB_COLONY_POOL.
 */
public class PLT_DbColonyPoolDBHome extends YFCEntityDBHome<PLT_DbColonyPool, PLT_DbColonyPool> {

	private static final PLT_DbColonyPoolDBHome _instance = new PLT_DbColonyPoolDBHome();

	protected PLT_DbColonyPoolDBHome() {
		// Passes the table name and its entity class to YFCEntityDBHome, since this class adds no
		// other behaviour.
		super("PLT_DB_COLONY_POOL", PLT_DbColonyPool.class);
	}

	/**
	 * The single instance.
	 */
	public static PLT_DbColonyPoolDBHome getInstance() {
		return _instance;
	}
}
