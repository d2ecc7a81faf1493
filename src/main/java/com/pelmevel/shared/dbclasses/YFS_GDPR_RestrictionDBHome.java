/*
 * Gives the base home the YFS_GDPR_RESTRICTION table name and entity class and exposes one home
 * built at class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_GDPR_Restriction;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_GDPR_RESTRICTION.
 */
public class YFS_GDPR_RestrictionDBHome extends YFCEntityDBHome<YFS_GDPR_Restriction, YFS_GDPR_Restriction> {

	/**
	 * Static final, so it is never reassigned.
	 */
	private static final YFS_GDPR_RestrictionDBHome _instance = new YFS_GDPR_RestrictionDBHome();

	protected YFS_GDPR_RestrictionDBHome() {
		super("YFS_GDPR_RESTRICTION", YFS_GDPR_Restriction.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_GDPR_RestrictionDBHome getInstance() {
		return _instance;
	}
}
