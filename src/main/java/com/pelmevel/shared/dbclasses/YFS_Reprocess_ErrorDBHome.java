/*
 * Provides a single home for YFS_REPROCESS_ERROR, bound to the YFS_Reprocess_Error row class and
 * shared through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Reprocess_Error;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_REPROCESS_ERROR.
 */
public class YFS_Reprocess_ErrorDBHome extends YFCEntityDBHome<YFS_Reprocess_Error, YFS_Reprocess_Error> {

	private static final YFS_Reprocess_ErrorDBHome _instance = new YFS_Reprocess_ErrorDBHome();

	protected YFS_Reprocess_ErrorDBHome() {
		// Hands the table name and row class to the base, which uses that class for both type
		// parameters.
		super("YFS_REPROCESS_ERROR", YFS_Reprocess_Error.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Reprocess_ErrorDBHome getInstance() {
		return _instance;
	}
}
