/*
 * Wraps a PLT_DB_COLONY row with get and set pairs over four string columns, each reading or
 * writing its column by name through the inherited getString and setColumnValue. New rows and the
 * row's home both come from the shared PLT_DbColonyDBHome. getColonyPoolList joins the colony to
 * its PLT_DB_COLONY_POOL rows by matching their COLONY_KEY against this row's DB_COLONY_KEY.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.PLT_DbColonyDBHome;
import com.pelmevel.shared.dbclasses.PLT_DbColonyPoolDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.List;

/**
 * A row of PLT_DB_COLONY.
 */
public class PLT_DbColony extends YFCEntity<PLT_DbColony> {

	/**
	 * A new row in the context.
	 */
	public static PLT_DbColony newInstance(YFCDBContext ctx) {
		// Goes through the singleton home, so the new row is created for the given context.
		return PLT_DbColonyDBHome.getInstance().newEntityInstance(ctx);
	}

	public YFCEntityDBHome<PLT_DbColony, ?> getDBHomeInstance() {
		return PLT_DbColonyDBHome.getInstance();
	}

	/** DB_COLONY_KEY. */
	public String getColony_Key() {
		return getString("DB_COLONY_KEY");
	}

	/** Sets DB_COLONY_KEY. */
	public void setColony_Key(String value) {
		setColumnValue("DB_COLONY_KEY", value);
	}

	/** COLONY_ID. */
	public String getColony_Id() {
		return getString("COLONY_ID");
	}

	/** Sets COLONY_ID. */
	public void setColony_Id(String value) {
		setColumnValue("COLONY_ID", value);
	}

	/** COLONY_VERSION. */
	public String getColony_Version() {
		return getString("COLONY_VERSION");
	}

	/** Sets COLONY_VERSION. */
	public void setColony_Version(String value) {
		setColumnValue("COLONY_VERSION", value);
	}

	/** PK_PREFIX. */
	public String getPk_Prefix() {
		return getString("PK_PREFIX");
	}

	/** Sets PK_PREFIX. */
	public void setPk_Prefix(String value) {
		setColumnValue("PK_PREFIX", value);
	}

	/**
	 * The colony's pool links: the PLT_DB_COLONY_POOL rows whose COLONY_KEY is this colony's.
	 */
	public List<PLT_DbColonyPool> getColonyPoolList() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// Compares the pool table's COLONY_KEY with this row's DB_COLONY_KEY; the two column names
		// differ, so keep them in step with PLT_DbColonyPool.getColony_Key.
		qb.appendString("COLONY_KEY", "=", getColony_Key());
		// Runs the lookup through this row's own DB context.
		return PLT_DbColonyPoolDBHome.getInstance().listWithWhere(getDBContext(), qb,
				Integer.MAX_VALUE);
	}
}
