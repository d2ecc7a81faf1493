package com.pelmevel.shared.ysc.util;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs SQL text on the context's connection for a table type or an entity's table, in the
 * context's transaction.
 */
public class YSCExecuteSqlUtil {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCExecuteSqlUtil.class);

	/**
	 * The context's connection for the entity's table.
	 */
	@SuppressWarnings("rawtypes")
	public static Connection getConnectionForEntity(YFSContext ctx, YFCEntityDBHome dbHome) {
		return ctx.getConnectionForTable(dbHome.getTableName());
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE on the connection of the table type; returns the number
	 * of rows changed.
	 */
	public static int executeUpdate(YFSContext ctx, String sql, String sTableType) {
		return executeUpdate(YSCMultiSchemaHelper.ConnectionHelper.getConnectionForTableType(ctx, sTableType), sql);
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE on the connection of the entity's table; returns the
	 * number of rows changed.
	 */
	@SuppressWarnings("rawtypes")
	public static int executeUpdate(YFSContext ctx, String sql, YFCEntityDBHome dbHome) {
		return executeUpdate(getConnectionForEntity(ctx, dbHome), sql);
	}

	private static int executeUpdate(Connection conn, String sql) {
		if (cat.isDebugEnabled()) {
			cat.debug("Executing: " + sql);
		}
		try (Statement st = conn.createStatement()) {
			return st.executeUpdate(sql);
		} catch (SQLException e) {
			YFCException ex = new YFCException(e);
			ex.setAttribute("SQL", sql);
			throw ex;
		}
	}
}
