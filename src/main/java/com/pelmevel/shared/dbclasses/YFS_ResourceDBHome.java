/*
 * One home for the YFS_RESOURCE table, built eagerly and shared through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_RESOURCE.
 */
public class YFS_ResourceDBHome extends YFCEntityDBHome<YFS_Resource, YFS_Resource> {

	private static final YFS_ResourceDBHome _instance = new YFS_ResourceDBHome();

	/**
	 * Protected, so outside code fetches the shared home instead of making one.
	 */
	protected YFS_ResourceDBHome() {
		super("YFS_RESOURCE", YFS_Resource.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_ResourceDBHome getInstance() {
		return _instance;
	}
}
