/*
 * Ties the YFS_DOCUMENT_PARAMS table to its entity class through the base home and serves one
 * shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Document_Params;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_DOCUMENT_PARAMS.
 */
public class YFS_Document_ParamsDBHome extends YFCEntityDBHome<YFS_Document_Params, YFS_Document_Params> {

	/**
	 * Static final, built eagerly when the class initializes.
	 */
	private static final YFS_Document_ParamsDBHome _instance = new YFS_Document_ParamsDBHome();

	protected YFS_Document_ParamsDBHome() {
		super("YFS_DOCUMENT_PARAMS", YFS_Document_Params.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Document_ParamsDBHome getInstance() {
		return _instance;
	}
}
