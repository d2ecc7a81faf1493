/*
 * Runs the dropColumnOverride Ant target against a column override file and uses JDBC metadata to
 * check whether the column it manages exists. setUp writes the file once for the class. It holds a
 * single Column entry for versions 9.5 and 10.0, with an add and a drop statement for T1.C2. The
 * test's three runs share that table and build on each other: the second run adds C2, which the
 * third run then drops.
 */
package com.pelmevel.tools.ant;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.testutil.AntRun;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.Map;

class DropColumnOverrideTest {

	@TempDir
	static Path dir;
	static String srcFile;

	@BeforeAll
	static void setUp() throws Exception {
		TestDB.init();
		TestDB.sql("CREATE TABLE T1 (C1 VARCHAR(10))");
		Path f = dir.resolve("columns.xml");
		Files.writeString(f, "<Columns><Column TableType=\"TRANSACTION\" ApplyToVersions=\"9.5,10.0\">"
				+ "<Query InsertSql=\"ALTER TABLE T1 ADD COLUMN C2 VARCHAR(10)\" DropSql=\"ALTER TABLE T1 DROP COLUMN C2\"/>"
				+ "</Column></Columns>");
		srcFile = f.toString();
	}

	/**
	 * Opens a fresh context for each call and closes it in finally. getColumns returns a row only
	 * when the column exists in schema APP, so rs.next() is the answer. Pass names in upper case,
	 * the form Derby stores unquoted identifiers in.
	 */
	static boolean hasColumn(String table, String column) throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try (ResultSet rs = ctx.getConnection().getMetaData().getColumns(null, "APP", table, column)) {
			return rs.next();
		} finally {
			ctx.close();
		}
	}

	@Test
	void insertThenDropForMatchingVersionOnly() throws Exception {
		// 9.4 is not in "9.5,10.0", so no statement runs, yet the run still logs rc=0.
		String log = AntRun.run("dropColumnOverride", Map.of("srcFile", srcFile, "oldVersion", "9.4"));
		assertFalse(hasColumn("T1", "C2"), "a version not listed in ApplyToVersions runs nothing");
		assertTrue(log.contains("rc=0"), log);

		// 9.5 is listed, so InsertSql runs and C2 appears.
		log = AntRun.run("dropColumnOverride", Map.of("srcFile", srcFile, "oldVersion", "9.5"));
		assertTrue(hasColumn("T1", "C2"));
		assertTrue(log.contains("rc=0"), log);

		// With insert=false the same version runs DropSql instead, removing the C2 added by the
		// previous run.
		AntRun.run("dropColumnOverride", Map.of("srcFile", srcFile, "oldVersion", "9.5", "insert", "false"));
		assertFalse(hasColumn("T1", "C2"));
	}
}
