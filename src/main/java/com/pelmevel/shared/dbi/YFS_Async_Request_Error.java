/*
 * Builds error rows for an asynchronous request. A caller obtains a new row in a DB context
 * through newInstance, then fills in the request key, the error count and the message through
 * write-only setters.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Async_Request_ErrorDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ASYNC_REQUEST_ERROR.
 */
public class YFS_Async_Request_Error extends YFCEntity<YFS_Async_Request_Error> {

	public YFCEntityDBHome<YFS_Async_Request_Error, ?> getDBHomeInstance() {
		return YFS_Async_Request_ErrorDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Async_Request_Error newInstance(YFCDBContext ctx) {
		return YFS_Async_Request_ErrorDBHome.getInstance().newEntityInstance(ctx);
	}

	/** Sets ASYNCRONOUS_REQUEST_KEY. */
	public void setAsyncronous_Request_Key(String value) {
		setColumnValue("ASYNCRONOUS_REQUEST_KEY", value);
	}

	/** Sets ERROR_COUNT. */
	public void setError_Count(int value) {
		// Wraps the int in a BigDecimal before storing it, so for example 3 is stored as
		// BigDecimal 3.
		setColumnValue("ERROR_COUNT", java.math.BigDecimal.valueOf(value));
	}

	/** Sets ERROR_MESSAGE. */
	public void setError_Message(String value) {
		setColumnValue("ERROR_MESSAGE", value);
	}
}
