/*
 * Wraps a PLT_DB_COLONY_POOL row with get and set pairs over four string columns, each reading or
 * writing its column by name through the inherited getString and setColumnValue. newInstance and
 * getDBHomeInstance both go to the shared PLT_DbColonyPoolDBHome. COLONY_KEY holds the
 * DB_COLONY_KEY of a PLT_DbColony, and it is the column that PLT_DbColony.getColonyPoolList
 * selects on.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.PLT_DbColonyPoolDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of PLT_DB_COLONY_POOL.
 */
public class PLT_DbColonyPool extends YFCEntity<PLT_DbColonyPool> {

	/**
	 * A new row in the context.
	 */
	public static PLT_DbColonyPool newInstance(YFCDBContext ctx) {
		return PLT_DbColonyPoolDBHome.getInstance().newEntityInstance(ctx);
	}

	public YFCEntityDBHome<PLT_DbColonyPool, ?> getDBHomeInstance() {
		return PLT_DbColonyPoolDBHome.getInstance();
	}

	/** DB_COLONY_POOL_KEY. */
	public String getDb_Colony_Pool_Key() {
		return getString("DB_COLONY_POOL_KEY");
	}

	/** Sets DB_COLONY_POOL_KEY. */
	public void setDb_Colony_Pool_Key(String value) {
		setColumnValue("DB_COLONY_POOL_KEY", value);
	}

	/** COLONY_KEY. */
	public String getColony_Key() {
		return getString("COLONY_KEY");
	}

	/** Sets COLONY_KEY. */
	public void setColony_Key(String value) {
		// Changing this value moves the row into another colony's pool list, because
		// getColonyPoolList matches on COLONY_KEY.
		setColumnValue("COLONY_KEY", value);
	}

	/** TABLE_TYPE. */
	public String getTable_Type() {
		return getString("TABLE_TYPE");
	}

	/** Sets TABLE_TYPE. */
	public void setTable_Type(String value) {
		setColumnValue("TABLE_TYPE", value);
	}

	/** POOL_ID. */
	public String getPool_Id() {
		return getString("POOL_ID");
	}

	/** Sets POOL_ID. */
	public void setPool_Id(String value) {
		setColumnValue("POOL_ID", value);
	}
}
