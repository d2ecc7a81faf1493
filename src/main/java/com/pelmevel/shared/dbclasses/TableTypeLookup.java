package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.tools.entityguru.generator.Entity;

/**
 * The table type (CONFIGURATION, MASTER, TRANSACTION ...) of a table, from its entity definition.
 */
public class TableTypeLookup {

	/**
	 * The table type of the table's definition, or TRANSACTION for an unknown table.
	 */
	public static String getDefaultTableType(String sTableName) {
		Entity e = YFCEntityRepositoryImpl.getInstance().getEntityFromTableName(sTableName);
		// A table with no entity definition is treated as TRANSACTION rather than failing.
		return e == null ? "TRANSACTION" : e.getTableType();
	}
}
