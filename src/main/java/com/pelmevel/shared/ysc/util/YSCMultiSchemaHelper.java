package com.pelmevel.shared.ysc.util;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.core.YFCObject;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyConfig;

import java.sql.Connection;

/**
 * Database-type helpers for code that runs on several colonies. Types: 1 Oracle, 2 SQL Server,
 * 3 DB2; Derby takes the DB2 statements (SET CURRENT SCHEMA, ';' delimiter), so it answers 3.
 */
public class YSCMultiSchemaHelper {

	/** Oracle. */
	public static final int ORACLE = 1;
	/** SQL Server. */
	public static final int SQLSERVER = 2;
	/** DB2, and Derby. */
	public static final int DB2 = 3;

	/**
	 * The database type of a vendor name (ORACLE, SQLSERVER or MSSQL, DB2, DERBY); Oracle when
	 * unknown.
	 */
	public static int getDBTypeFromVendor(String vendor) {
		// Null counts as unknown and gives Oracle. Example: " Microsoft SQL Server " becomes
		// "MICROSOFT SQL SERVER" and gives 2.
		String v = vendor == null ? "" : vendor.trim().toUpperCase();
		// DB2 and Derby must start the name; the SQL Server names may appear anywhere in it.
		if (v.startsWith("DB2") || v.startsWith("DERBY")) {
			return DB2;
		}
		if (v.contains("SQLSERVER") || v.contains("MSSQL") || v.contains("SQL SERVER")) {
			return SQLSERVER;
		}
		return ORACLE;
	}

	/**
	 * The database type of a JDBC driver class name; Oracle when unknown.
	 */
	public static int getDBTypeFromDriver(String driverClass) {
		// Not trimmed. Example: "org.apache.derby.jdbc.EmbeddedDriver" gives 3, and
		// "com.microsoft.sqlserver.jdbc.SQLServerDriver" gives 2.
		String d = driverClass == null ? "" : driverClass.toLowerCase();
		if (d.contains("db2") || d.contains("derby")) {
			return DB2;
		}
		if (d.contains("sqlserver")) {
			return SQLSERVER;
		}
		return ORACLE;
	}

	/**
	 * Tells whether the installation runs with several colonies (yfs.multischema.enabled).
	 */
	public static boolean isMultiSchemaEnabled(YFSContext ctx) {
		return YSCColonyDbHelper.getInstance().isMultiSchemaEnabled();
	}

	/**
	 * The colony version of this installation (yfs.colony.version).
	 */
	public static String getVersion(YFSContext ctx) {
		return com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil.getVersion();
	}

	/**
	 * The colonies of the installation when it runs with several colonies, else an empty list.
	 */
	public static java.util.List<com.sterlingcommerce.woodstock.util.frame.colony.Colony> getColonyListForVersion(YFSContext ctx) {
		// A new list on each call, with a new Colony per configured ID.
		java.util.List<com.sterlingcommerce.woodstock.util.frame.colony.Colony> l = new java.util.ArrayList<com.sterlingcommerce.woodstock.util.frame.colony.Colony>();
		if (isMultiSchemaEnabled(ctx)) {
			for (YSCColonyDbHelper.Colony c : YSCColonyDbHelper.getInstance().getColonyList()) {
				l.add(new com.sterlingcommerce.woodstock.util.frame.colony.Colony(c.getColonyId()));
			}
		}
		return l;
	}

	/**
	 * The colony the context works on when the installation runs with several colonies, else
	 * null.
	 */
	public static String getColonyID(YFSContext ctx) {
		// A null here means colonies are not in use. It does not mean the context has no colony.
		return isMultiSchemaEnabled(ctx) ? ctx.getPoolResolver().getColonyId() : null;
	}

	/**
	 * Connections by table type.
	 */
	public static class ConnectionHelper {

		/**
		 * The connection the tables of a table type are reached on in the context: the pool of
		 * the table type in the context's colony, which is the context's own connection.
		 */
		public static Connection getConnectionForTableType(YFSContext ctx, String tableType) {
			return ctx.getConnection();
		}

		/**
		 * A new context, with its own connection and transaction, for the same user and program
		 * as ctx, in a partition holding ctx's colony facts: { context, partition ID }. The
		 * caller commits and closes the context and hands the pair to removePartitionFromContext.
		 */
		public static Object[] getNewContext(YFSContext ctx, String caller) {
			YFSContext newCtx = new YFSContext(ctx.getUserId(), ctx.getProgId());
			// The partition is pushed before the facts are copied, so the facts land in it. The ID
			// is what popPartition needs later.
			String partitionId = newCtx.getPoolResolver().pushPartition(caller);
			// The copied facts make the new context resolve pools to ctx's colony.
			newCtx.getPoolResolver().addAllFacts(ctx.getPoolResolver());
			// Index 0 is the context and 1 the partition ID, the layout removePartitionFromContext
			// reads.
			return new Object[] { newCtx, partitionId };
		}

		/**
		 * Closes the partition getNewContext opened; nothing to do for a null pair.
		 */
		public static void removePartitionFromContext(Object[] pair, String caller) {
			if (pair == null) {
				return;
			}
			((YFSContext) pair[0]).getPoolResolver().popPartition((String) pair[1]);
		}

		/**
		 * Tells whether two pools open the same database (the same JDBC URL); equal pool IDs
		 * always do.
		 */
		public static boolean arePoolsForSameDatabase(YFSContext ctx, String poolId1, String poolId2) {
			if (YFCObject.equals(poolId1, poolId2)) {
				return true;
			}
			String url1 = Manager.getDBProperty(poolId1 + ".url");
			// A pool with no URL property never matches another pool, even one that also has none.
			return url1 != null && url1.equals(Manager.getDBProperty(poolId2 + ".url"));
		}
	}

	/**
	 * Table types of entities.
	 */
	public static class TableTypeHelper {

		/**
		 * The table type an entity's table is placed in: the one its definition gives.
		 */
		public static String getDefaultTableType(YFSContext ctx, Entity entity) {
			return ColonyConfig.getInstance().getDefaultTableTypeForTable(entity.getTableName());
		}
	}
}
