/*
 * Pairs the YFS_COMMON_CODE table with its entity class and exposes one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_COMMON_CODE.
 */
public class YFS_Common_CodeDBHome extends YFCEntityDBHome<YFS_Common_Code, YFS_Common_Code> {

	/**
	 * Static final and built at class load, so it is never reassigned.
	 */
	private static final YFS_Common_CodeDBHome _instance = new YFS_Common_CodeDBHome();

	protected YFS_Common_CodeDBHome() {
		super("YFS_COMMON_CODE", YFS_Common_Code.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Common_CodeDBHome getInstance() {
		return _instance;
	}
}
