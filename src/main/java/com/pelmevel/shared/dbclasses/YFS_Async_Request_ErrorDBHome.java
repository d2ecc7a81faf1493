/*
 * Binds the table name YFS_ASYNC_REQUEST_ERROR to the entity class YFS_Async_Request_Error in a
 * single home, which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Async_Request_Error;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ASYNC_REQUEST_ERROR.
 */
public class YFS_Async_Request_ErrorDBHome extends YFCEntityDBHome<YFS_Async_Request_Error, YFS_Async_Request_Error> {

	private static final YFS_Async_Request_ErrorDBHome _instance = new YFS_Async_Request_ErrorDBHome();

	protected YFS_Async_Request_ErrorDBHome() {
		super("YFS_ASYNC_REQUEST_ERROR", YFS_Async_Request_Error.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Async_Request_ErrorDBHome getInstance() {
		// Every call returns this same object, created once at class initialization, so all
		// callers share one home.
		return _instance;
	}
}
