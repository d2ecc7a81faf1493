/*
 * Keeps a single home for YFS_RESOURCE_PERMISSION rows, created at class initialization and
 * returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Resource_Permission;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_RESOURCE_PERMISSION.
 */
public class YFS_Resource_PermissionDBHome extends YFCEntityDBHome<YFS_Resource_Permission, YFS_Resource_Permission> {

	private static final YFS_Resource_PermissionDBHome _instance = new YFS_Resource_PermissionDBHome();

	protected YFS_Resource_PermissionDBHome() {
		// Binds the base to this table name and the YFS_Resource_Permission class, used for both
		// type arguments.
		super("YFS_RESOURCE_PERMISSION", YFS_Resource_Permission.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Resource_PermissionDBHome getInstance() {
		return _instance;
	}
}
