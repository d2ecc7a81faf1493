/*
 * Binds the table name PLT_DB_COLONY to the entity class PLT_DbColony in one shared home, which
 * getInstance returns.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.PLT_DbColony;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of PLT_DB_COLONY.
 */
public class PLT_DbColonyDBHome extends YFCEntityDBHome<PLT_DbColony, PLT_DbColony> {

	private static final PLT_DbColonyDBHome _instance = new PLT_DbColonyDBHome();

	/**
	 * Protected, so only this package and subclasses can create another home.
	 */
	protected PLT_DbColonyDBHome() {
		super("PLT_DB_COLONY", PLT_DbColony.class);
	}

	/**
	 * The single instance.
	 */
	public static PLT_DbColonyDBHome getInstance() {
		return _instance;
	}
}
