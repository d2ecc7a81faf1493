/*
 * Shared home for YFS_BATCH, created once at class initialization.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_BATCH.
 */
public class YFS_BatchDBHome extends YFCEntityDBHome<YFS_Batch, YFS_Batch> {

	private static final YFS_BatchDBHome _instance = new YFS_BatchDBHome();

	protected YFS_BatchDBHome() {
		// Uses the customdb implementation class, named in full, rather than the YFS_Batch type.
		super("YFS_BATCH", com.pelmevel.ysc.customdb.YFS_BatchImpl.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_BatchDBHome getInstance() {
		return _instance;
	}
}
