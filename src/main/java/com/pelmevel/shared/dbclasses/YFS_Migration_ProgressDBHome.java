/*
 * Binds the YFS_MIGRATION_PROGRESS table to the YFS_Migration_Progress row class and provides one
 * shared home created when the class initializes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Migration_Progress;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_MIGRATION_PROGRESS.
 */
public class YFS_Migration_ProgressDBHome extends YFCEntityDBHome<YFS_Migration_Progress, YFS_Migration_Progress> {

	/**
	 * Created eagerly, so every getInstance call returns this same object.
	 */
	private static final YFS_Migration_ProgressDBHome _instance = new YFS_Migration_ProgressDBHome();

	protected YFS_Migration_ProgressDBHome() {
		super("YFS_MIGRATION_PROGRESS", YFS_Migration_Progress.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Migration_ProgressDBHome getInstance() {
		return _instance;
	}
}
