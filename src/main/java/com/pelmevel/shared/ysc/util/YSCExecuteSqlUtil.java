package com.pelmevel.shared.ysc.util;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs SQL text on the context's connection for a table type or an entity's table, in the
 * context's transaction.
 */
public class YSCExecuteSqlUtil {

	/**
	 * Static, so every connection and statement this class builds logs under one category.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCExecuteSqlUtil.class);

	/**
	 * The context's connection for the entity's table.
	 */
	@SuppressWarnings("rawtypes")
	public static Connection getConnectionForEntity(YFSContext ctx, YFCEntityDBHome dbHome) {
		// The connection may come back wrapped, so callers cannot cast it to a driver's own class.
		return takingDB2DateKeyword(ctx.getConnectionForTable(dbHome.getTableName()));
	}

	/**
	 * Derby answers database type 3 (DB2), and the DB2 statements callers write take SYSDATE,
	 * the current date and time, which Derby does not know. On Derby the statements made on the
	 * returned connection read SYSDATE outside quoted text as CURRENT_TIMESTAMP; any other
	 * connection is returned as it is.
	 */
	private static Connection takingDB2DateKeyword(final Connection conn) {
		try {
			// This is checked on every call and nothing is kept. A metadata failure is rethrown
			// unchecked.
			if (!conn.getMetaData().getDatabaseProductName().startsWith("Apache Derby")) {
				return conn;
			}
		} catch (SQLException e) {
			throw new YFCException(e);
		}
		return (Connection) Proxy.newProxyInstance(YSCExecuteSqlUtil.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, m, args) -> {
					// SQL given to prepareStatement or prepareCall is rewritten here, so only
					// plain statements need their own wrapper.
					Object r = call(conn, m, withDerbyDate(args));
					return r instanceof Statement && !(r instanceof PreparedStatement) ? statementTakingDB2DateKeyword((Statement) r) : r;
				});
	}

	private static Statement statementTakingDB2DateKeyword(final Statement st) {
		return (Statement) Proxy.newProxyInstance(YSCExecuteSqlUtil.class.getClassLoader(), new Class<?>[] { Statement.class },
				(proxy, m, args) -> call(st, m, withDerbyDate(args)));
	}

	/**
	 * Unwrapping the cause lets callers catch the driver's SQLException itself rather than an
	 * undeclared-throwable wrapper.
	 */
	private static Object call(Object target, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * The arguments with SYSDATE in a leading SQL text (outside quotes) written as CURRENT_TIMESTAMP.
	 */
	private static Object[] withDerbyDate(Object[] args) {
		if (args == null || args.length == 0 || !(args[0] instanceof String)) {
			return args;
		}
		// The -1 keeps trailing empty parts, so the join restores every quote. Even parts lie
		// outside quotes, and a doubled quote keeps that parity. Example: "TS < sysdate AND N =
		// 'it''s sysdate'" gives "TS < CURRENT_TIMESTAMP AND N = 'it''s sysdate'".
		String[] parts = ((String) args[0]).split("'", -1);
		for (int i = 0; i < parts.length; i += 2) {
			// The word boundaries leave names such as SYSDATE_COL unchanged.
			parts[i] = parts[i].replaceAll("(?i)\\bsysdate\\b", "CURRENT_TIMESTAMP");
		}
		// Copied, so the caller's array stays as it was.
		Object[] out = args.clone();
		out[0] = String.join("'", parts);
		return out;
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE on the connection of the table type; returns the number
	 * of rows changed.
	 */
	public static int executeUpdate(YFSContext ctx, String sql, String sTableType) {
		return executeUpdate(takingDB2DateKeyword(YSCMultiSchemaHelper.ConnectionHelper.getConnectionForTableType(ctx, sTableType)), sql);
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
		// Only the statement is closed. The connection belongs to the context.
		try (Statement st = conn.createStatement()) {
			return st.executeUpdate(sql);
		} catch (SQLException e) {
			YFCException ex = new YFCException(e);
			// The failing text travels with the error for diagnosis.
			ex.setAttribute("SQL", sql);
			throw ex;
		}
	}
}
