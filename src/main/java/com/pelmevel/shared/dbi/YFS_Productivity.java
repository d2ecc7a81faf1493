/*
 * Wraps a YFS_PRODUCTIVITY row, reading its key, organization code and productivity type as
 * strings by column name. It also offers the table's code without needing a row.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ProductivityDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PRODUCTIVITY.
 */
public class YFS_Productivity extends YFCEntity<YFS_Productivity> {

	public YFCEntityDBHome<YFS_Productivity, ?> getDBHomeInstance() {
		return YFS_ProductivityDBHome.getInstance();
	}

	/** PRODUCTIVITY_KEY. */
	public String getProductivity_Key() {
		return getString("PRODUCTIVITY_KEY");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** PRODUCTIVITY_TYPE. */
	public String getProductivity_Type() {
		return getString("PRODUCTIVITY_TYPE");
	}

	/**
	 * The table code of YFS_PRODUCTIVITY.
	 */
	public static String getTableCode() {
		// Static and routed through the home singleton, so callers can get the code before they
		// have any row instance.
		return YFS_ProductivityDBHome.getInstance().getTableCode();
	}
}
