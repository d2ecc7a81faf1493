/*
 * Exposes the columns of a YFS_COMPONENT_STATUS row as String getters and setters over the
 * inherited column store, each keyed by its literal column name.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The generated base of a YFS_COMPONENT_STATUS row.
 */
public class YFS_Component_StatusBase extends YFCEntity<YFS_Component_StatusBase> {

	/**
	 * Returns the shared status home; its first generic parameter is this base type, which lets it
	 * fit the declared return type.
	 */
	public YFCEntityDBHome<YFS_Component_StatusBase, ?> getDBHomeInstance() {
		return YFS_Component_StatusDBHome.getInstance();
	}

	/** NAME. */
	public String getName() {
		return getString("NAME");
	}

	/** Sets NAME. */
	public void setName(String value) {
		// Column names are plain strings, so a misspelt one here or in a getter is not caught by
		// the compiler.
		setColumnValue("NAME", value);
	}

	/** Sets DOMAIN. */
	public void setDomain(String value) {
		setColumnValue("DOMAIN", value);
	}

	/** SYNC_STATUS. */
	public String getSync_Status() {
		return getString("SYNC_STATUS");
	}

	/** Sets SYNC_STATUS. */
	public void setSync_Status(String value) {
		setColumnValue("SYNC_STATUS", value);
	}

	/** SYNC_MODIFICATIONS. */
	public String getSync_Modifications() {
		return getString("SYNC_MODIFICATIONS");
	}

	/** Sets SYNC_MODIFICATIONS. */
	public void setSync_Modifications(String value) {
		setColumnValue("SYNC_MODIFICATIONS", value);
	}

	/** START_SYNC. */
	public String getStart_Sync() {
		return getString("START_SYNC");
	}

	/** Sets START_SYNC. */
	public void setStart_Sync(String value) {
		setColumnValue("START_SYNC", value);
	}
}
