/*
 * Keeps a single home bound to the YFS_ORGANIZATION table and the YFS_Organization row class,
 * reached through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORGANIZATION.
 */
public class YFS_OrganizationDBHome extends YFCEntityDBHome<YFS_Organization, YFS_Organization> {

	private static final YFS_OrganizationDBHome _instance = new YFS_OrganizationDBHome();

	/**
	 * Protected, so code outside this package and its subclasses must use getInstance instead of
	 * building a home.
	 */
	protected YFS_OrganizationDBHome() {
		super("YFS_ORGANIZATION", YFS_Organization.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_OrganizationDBHome getInstance() {
		return _instance;
	}
}
