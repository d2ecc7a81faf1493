package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.util.YFCException;

import java.sql.SQLException;

/**
 * A database failure: the SQL that failed and the database's own error.
 */
public class YFCDBException extends YFCException {

	private final String lastErrorCode;

	/**
	 * Wraps a JDBC failure of the given SQL.
	 */
	public YFCDBException(SQLException e, String sql) {
		// The context's error code is YFC0003, and its text is the driver's message.
		super(e, "YFC0003", e.getMessage());
		// The SQL state is kept here, not the vendor error code.
		this.lastErrorCode = e.getSQLState();
		setAttribute("SQL", sql);
		setAttribute("SQLState", e.getSQLState());
		// A duplicate key (SQL state 23505) is the platform's error YFC0001.
		setAttribute("ErrorCode", "23505".equals(e.getSQLState()) ? "YFC0001" : e.getErrorCode());
	}

	/**
	 * The SQL state of the database error.
	 */
	public String getLastErrorCode() {
		return lastErrorCode;
	}
}
