package com.pelmevel.shared.ysc.util;

import com.pelmevel.shared.ycp.YFSContext;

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
		String v = vendor == null ? "" : vendor.trim().toUpperCase();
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
}
