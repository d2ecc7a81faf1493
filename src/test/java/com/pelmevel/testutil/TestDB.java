package com.pelmevel.testutil;

import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.sql.Statement;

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
}
