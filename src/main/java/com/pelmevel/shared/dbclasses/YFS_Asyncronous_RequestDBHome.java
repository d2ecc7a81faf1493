/*
 * Gives callers one shared home for the YFS_ASYNCRONOUS_REQUEST table, pairing that table name
 * with the YFS_Asyncronous_Request entity class through the superclass constructor.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Asyncronous_Request;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ASYNCRONOUS_REQUEST.
 */
public class YFS_Asyncronous_RequestDBHome extends YFCEntityDBHome<YFS_Asyncronous_Request, YFS_Asyncronous_Request> {

	/**
	 * Created once at class initialization; getInstance hands out this same object.
	 */
	private static final YFS_Asyncronous_RequestDBHome _instance = new YFS_Asyncronous_RequestDBHome();

	protected YFS_Asyncronous_RequestDBHome() {
		super("YFS_ASYNCRONOUS_REQUEST", YFS_Asyncronous_Request.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Asyncronous_RequestDBHome getInstance() {
		return _instance;
	}
}
