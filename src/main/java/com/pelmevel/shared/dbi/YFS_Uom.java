/*
 * Wraps one YFS_UOM row as an entity that adds a read of the UOM column to what YFCEntity gives.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_UomDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_UOM.
 */
public class YFS_Uom extends YFCEntity<YFS_Uom> {

	public YFCEntityDBHome<YFS_Uom, ?> getDBHomeInstance() {
		return YFS_UomDBHome.getInstance();
	}

	/** UOM. */
	public String getUom() {
		// The column is named by a string literal, so the compiler does not check it against the
		// table.
		return getString("UOM");
	}
}
