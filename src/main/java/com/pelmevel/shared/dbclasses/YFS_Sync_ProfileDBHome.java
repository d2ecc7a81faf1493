/*
 * Maps YFS_SYNC_PROFILE to the YFS_Sync_Profile entity class and shares one home object by way of
 * getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Sync_Profile;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SYNC_PROFILE.
 */
public class YFS_Sync_ProfileDBHome extends YFCEntityDBHome<YFS_Sync_Profile, YFS_Sync_Profile> {

	private static final YFS_Sync_ProfileDBHome _instance = new YFS_Sync_ProfileDBHome();

	protected YFS_Sync_ProfileDBHome() {
		super("YFS_SYNC_PROFILE", YFS_Sync_Profile.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Sync_ProfileDBHome getInstance() {
		// Each call returns the same object built at class initialization.
		return _instance;
	}
}
