package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Async_Request_ErrorDBHome;
import com.pelmevel.shared.dbclasses.YFS_Asyncronous_RequestDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ASYNCRONOUS_REQUEST.
 */
public class YFS_Asyncronous_Request extends YFCEntity<YFS_Asyncronous_Request> {

	public YFCEntityDBHome<YFS_Asyncronous_Request, ?> getDBHomeInstance() {
		return YFS_Asyncronous_RequestDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Asyncronous_Request newInstance(YFCDBContext ctx) {
		return YFS_Asyncronous_RequestDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The code that qualifies the table's columns in a condition: the table name.
	 */
	public static String getTableCode() {
		// Keep this string in step with the table name, including its spelling, or conditions
		// qualified with it stop matching.
		return "YFS_ASYNCRONOUS_REQUEST";
	}

	/** ASYNCRONOUS_REQUEST_KEY. */
	public String getAsyncronous_Request_Key() {
		return getString("ASYNCRONOUS_REQUEST_KEY");
	}

	/** TRANSACTION_REQUEST_NO. */
	public String getTransaction_Request_No() {
		return getString("TRANSACTION_REQUEST_NO");
	}

	/** Sets TRANSACTION_REQUEST_NO. */
	public void setTransaction_Request_No(String value) {
		setColumnValue("TRANSACTION_REQUEST_NO", value);
	}

	/** SERVICE_NAME. */
	public String getService_Name() {
		return getString("SERVICE_NAME");
	}

	/** Sets SERVICE_NAME. */
	public void setService_Name(String value) {
		setColumnValue("SERVICE_NAME", value);
	}

	/** PREDESSOR_SERVICE_NAME. */
	public String getPredessor_Service_Name() {
		return getString("PREDESSOR_SERVICE_NAME");
	}

	/** Sets PREDESSOR_SERVICE_NAME. */
	public void setPredessor_Service_Name(String value) {
		setColumnValue("PREDESSOR_SERVICE_NAME", value);
	}

	/** IS_FLOW. */
	public String getIs_Flow() {
		return getString("IS_FLOW");
	}

	/** Sets IS_FLOW. */
	public void setIs_Flow(String value) {
		setColumnValue("IS_FLOW", value);
	}

	/** MESSAGE. */
	public String getMessage() {
		return getString("MESSAGE");
	}

	/** Sets MESSAGE. */
	public void setMessage(String value) {
		setColumnValue("MESSAGE", value);
	}

	/** ERROR_COUNT. */
	public int getError_Count() {
		return getInt("ERROR_COUNT");
	}

	/** Sets ERROR_COUNT. */
	public void setError_Count(int value) {
		setColumnValue("ERROR_COUNT", java.math.BigDecimal.valueOf(value));
	}

	/** Sets ROLLOUT_VERSION. */
	public void setRollout_Version(long value) {
		// BigDecimal.valueOf keeps the long exact, even for values beyond double precision.
		setColumnValue("ROLLOUT_VERSION", java.math.BigDecimal.valueOf(value));
	}

	/** CREATEUSERID: the user who created the row. */
	public String getCreateUserId() {
		return getString("CREATEUSERID");
	}

	/**
	 * Deletes the request's error rows, then the request.
	 */
	public void deleteRecursive() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// Error rows are found by the request's key, so the key must be set before this is called.
		qb.appendString("ASYNCRONOUS_REQUEST_KEY", "=", getAsyncronous_Request_Key());
		// Errors are deleted first, so no error row is left pointing at a request that is gone.
		YFS_Async_Request_ErrorDBHome.getInstance().deleteWithWhere(getDBContext(), qb);
		// The request itself is deleted last, in the same context as its errors.
		delete();
	}
}
