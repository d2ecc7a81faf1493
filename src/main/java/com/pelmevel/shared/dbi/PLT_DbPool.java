/*
 * Maps one PLT_DB_POOL row to typed accessors over the inherited column store, where each getter
 * or setter reads or writes one named column, and relies on the home singleton both to create rows
 * and to identify the table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.PLT_DbPoolDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of PLT_DB_POOL.
 */
public class PLT_DbPool extends YFCEntity<PLT_DbPool> {

	/**
	 * A new row in the context.
	 */
	public static PLT_DbPool newInstance(YFCDBContext ctx) {
		// Rows are created through the home singleton with the given context rather than by
		// calling a constructor.
		return PLT_DbPoolDBHome.getInstance().newEntityInstance(ctx);
	}

	public YFCEntityDBHome<PLT_DbPool, ?> getDBHomeInstance() {
		return PLT_DbPoolDBHome.getInstance();
	}

	/** POOL_ID. */
	public String getPool_Id() {
		return getString("POOL_ID");
	}

	/** Sets POOL_ID. */
	public void setPool_Id(String value) {
		setColumnValue("POOL_ID", value);
	}

	/** POOL_CONFIG. */
	public String getPool_Config() {
		return getString("POOL_CONFIG");
	}

	/** Sets POOL_CONFIG. */
	public void setPool_Config(String value) {
		setColumnValue("POOL_CONFIG", value);
	}
}
