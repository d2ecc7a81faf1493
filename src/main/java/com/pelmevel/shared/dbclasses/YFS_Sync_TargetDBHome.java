/*
 * Ties YFS_SYNC_TARGET to the YFS_Sync_Target class and offers one shared home object through
 * getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Sync_Target;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SYNC_TARGET.
 */
public class YFS_Sync_TargetDBHome extends YFCEntityDBHome<YFS_Sync_Target, YFS_Sync_Target> {

	private static final YFS_Sync_TargetDBHome _instance = new YFS_Sync_TargetDBHome();

	protected YFS_Sync_TargetDBHome() {
		// Same class for the row type as for both generic parameters.
		super("YFS_SYNC_TARGET", YFS_Sync_Target.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Sync_TargetDBHome getInstance() {
		return _instance;
	}
}
