/*
 * Binds the YFS_ERROR_CODE table to its entity class in the base home and exposes one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Error_Code;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ERROR_CODE.
 */
public class YFS_Error_CodeDBHome extends YFCEntityDBHome<YFS_Error_Code, YFS_Error_Code> {

	private static final YFS_Error_CodeDBHome _instance = new YFS_Error_CodeDBHome();

	protected YFS_Error_CodeDBHome() {
		super("YFS_ERROR_CODE", YFS_Error_Code.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Error_CodeDBHome getInstance() {
		// Returns the object created at class load.
		return _instance;
	}
}
