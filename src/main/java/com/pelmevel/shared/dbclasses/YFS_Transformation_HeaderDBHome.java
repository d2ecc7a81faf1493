/*
 * Binds the YFS_TRANSFORMATION_HEADER table to the YFS_Transformation_Header entity class and
 * exposes one shared home via getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Transformation_Header;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TRANSFORMATION_HEADER.
 */
public class YFS_Transformation_HeaderDBHome extends YFCEntityDBHome<YFS_Transformation_Header, YFS_Transformation_Header> {

	private static final YFS_Transformation_HeaderDBHome _instance = new YFS_Transformation_HeaderDBHome();

	protected YFS_Transformation_HeaderDBHome() {
		// The _LOCALE table has its own home, YFS_Transformation_Header_LocaleDBHome.
		super("YFS_TRANSFORMATION_HEADER", YFS_Transformation_Header.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Transformation_HeaderDBHome getInstance() {
		return _instance;
	}
}
