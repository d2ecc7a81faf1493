package com.pelmevel.yfs.dblaypgm;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Helpers for code that runs its own JDBC statements.
 */
public class YFSDBHome {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFSDBHome.class);

	/**
	 * Closes a statement; a null one is left alone, and a failure to close is only logged.
	 */
	public static void closeStatement(Statement stmt) {
		if (stmt == null) {
			return;
		}
		// A failed close is only logged, so a caller can close in a finally block without
		// replacing the exception already in flight.
		try {
			stmt.close();
		} catch (SQLException e) {
			cat.warn("Could not close the statement: " + e.getMessage());
		}
	}
}
