/*
 * Holds a single home for YFS_SCAC_AND_SERVICE, created at class initialization and handed out by
 * getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_SCAC_And_Service;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SCAC_AND_SERVICE.
 */
public class YFS_SCAC_And_ServiceDBHome extends YFCEntityDBHome<YFS_SCAC_And_Service, YFS_SCAC_And_Service> {

	private static final YFS_SCAC_And_ServiceDBHome _instance = new YFS_SCAC_And_ServiceDBHome();

	/**
	 * Protected, so outside its package and subclasses this home is reached only through
	 * getInstance.
	 */
	protected YFS_SCAC_And_ServiceDBHome() {
		super("YFS_SCAC_AND_SERVICE", YFS_SCAC_And_Service.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_SCAC_And_ServiceDBHome getInstance() {
		return _instance;
	}
}
