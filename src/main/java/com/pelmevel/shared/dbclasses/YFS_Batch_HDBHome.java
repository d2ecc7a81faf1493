/*
 * Shared home for YFS_BATCH_H, linking that table name to the YFS_Batch_H entity class;
 * getInstance returns the one object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Batch_H;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_BATCH_H.
 */
public class YFS_Batch_HDBHome extends YFCEntityDBHome<YFS_Batch_H, YFS_Batch_H> {

	private static final YFS_Batch_HDBHome _instance = new YFS_Batch_HDBHome();

	protected YFS_Batch_HDBHome() {
		super("YFS_BATCH_H", YFS_Batch_H.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Batch_HDBHome getInstance() {
		// Same object each call.
		return _instance;
	}
}
