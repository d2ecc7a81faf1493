/*
 * Supplies the YFS_ENTITY_LOCK table and entity class to the base home and serves one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Entity_Lock;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ENTITY_LOCK.
 */
public class YFS_Entity_LockDBHome extends YFCEntityDBHome<YFS_Entity_Lock, YFS_Entity_Lock> {

	/**
	 * Built once at class initialization and never reassigned.
	 */
	private static final YFS_Entity_LockDBHome _instance = new YFS_Entity_LockDBHome();

	protected YFS_Entity_LockDBHome() {
		super("YFS_ENTITY_LOCK", YFS_Entity_Lock.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Entity_LockDBHome getInstance() {
		return _instance;
	}
}
