package com.pelmevel.testutil;

import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The test database: the in-memory Derby database the build points yfs.db.url at, booted by the
 * platform's own start.
 */
public class TestDB {

	public static void init() {
		YFSInitializer.initialize();
	}

	/** Runs plain SQL statements and commits them. */
	public static void sql(String... statements) throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try (Statement st = ctx.getConnection().createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
			ctx.commit();
		} finally {
			ctx.close();
		}
	}

	/** The first column of a query's rows, as strings. */
	public static List<String> column(String sql) throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			return column(ctx, sql);
		} finally {
			ctx.close();
		}
	}

	/** The first column of a query's rows, read in the context's transaction. */
	public static List<String> column(YCPContext ctx, String sql) throws Exception {
		List<String> list = new ArrayList<String>();
		try (Statement st = ctx.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		}
		return list;
	}
}
