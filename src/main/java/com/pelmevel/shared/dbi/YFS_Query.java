/*
 * Wraps a YFS_QUERY row with getters and setters for its name, type, organization code and input
 * text, all plain string columns. New rows are obtained through the static factory, which asks the
 * home for an instance in the given context. The setters then fill the columns by name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_QueryDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_QUERY.
 */
public class YFS_Query extends YFCEntity<YFS_Query> {

	public YFCEntityDBHome<YFS_Query, ?> getDBHomeInstance() {
		return YFS_QueryDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Query newInstance(YFCDBContext ctx) {
		// Creation is delegated to the home's newEntityInstance with the caller's context rather
		// than to a constructor call.
		return YFS_QueryDBHome.getInstance().newEntityInstance(ctx);
	}

	/** QUERY_KEY. */
	public String getQuery_Key() {
		return getString("QUERY_KEY");
	}

	/** QUERY_NAME. */
	public String getQuery_Name() {
		return getString("QUERY_NAME");
	}

	/** Sets QUERY_NAME. */
	public void setQuery_Name(String value) {
		// The column is named by a string literal, so a misspelt name would compile and only go
		// wrong when run; every setter here follows the same pattern.
		setColumnValue("QUERY_NAME", value);
	}

	/** QUERY_TYPE. */
	public String getQuery_Type() {
		return getString("QUERY_TYPE");
	}

	/** Sets QUERY_TYPE. */
	public void setQuery_Type(String value) {
		setColumnValue("QUERY_TYPE", value);
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** Sets ORGANIZATION_CODE. */
	public void setOrganization_Code(String value) {
		setColumnValue("ORGANIZATION_CODE", value);
	}

	/** QUERY_INPUT. */
	public String getQuery_Input() {
		return getString("QUERY_INPUT");
	}

	/** Sets QUERY_INPUT. */
	public void setQuery_Input(String value) {
		setColumnValue("QUERY_INPUT", value);
	}
}
