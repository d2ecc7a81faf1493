/*
 * Runs the custom view and index script installer against embedded Derby databases set up inside a
 * per-test temporary directory. The install helper writes a jdbc.properties for one pool P and
 * returns properties naming the directory, vendor and pool. The script helper writes SQL under
 * CustomDBViews/<category>, and query reads the first column of the first row through a new
 * connection. The tests cover a single-schema install followed by an upgrade, a multi-schema
 * install over the pools of a colony, and the command-line entry with REINIT_DB off and on.
 */
package com.pelmevel.ysc.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.testutil.MainRun;
import com.pelmevel.testutil.TestDB;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The custom view/index scripts run against the configured Derby database.
 */
public class CustomDBSQLExecutionManagerBaseTest {

	/**
	 * JUnit gives each test method a new directory, so files written by one test are not seen by
	 * another.
	 */
	@TempDir
	File dir;

	private static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

	private Properties install(String url, String vendor) throws Exception {
		// Keys carry the pool name P as prefix, the value DB_POOL names below.
		Files.writeString(new File(dir, "jdbc.properties").toPath(), "P.driver=" + DRIVER + "\nP.url=" + url + "\nP.user=APP\nP.password=x\n");
		Properties p = new Properties();
		p.setProperty("PROP_DIR", dir.getPath());
		p.setProperty("INSTALL_DIR", dir.getPath());
		p.setProperty("DB_VENDOR", vendor);
		p.setProperty("DB_POOL", "P");
		return p;
	}

	private File script(String category, String name, String text) throws Exception {
		File f = new File(dir, "CustomDBViews/" + category + "/" + name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	private static int query(String url, String user, String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(url, user, "x"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// Expects at least one row; on an empty result getInt throws rather than returning 0.
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void singleSchemaCreatesViewsAndUpgradeKeepsExistingOnes() throws Exception {
		// A named in-memory Derby database stays alive for the whole JVM, so the later connections
		// in this test see the same views.
		String url = "jdbc:derby:memory:g13;create=true";
		Properties p = install(url, "DB2");
		new File(dir, "database/mysql").mkdirs();
		script("transaction", "v.sql", "CREATE VIEW V1 AS SELECT 1 AS N FROM SYSIBM.SYSDUMMY1;");
		CustomDBSQLExecutionManagerBase.doPostInstallTasks(p, new File(dir, "CustomDBViews").getPath());
		assertEquals(1, query(url, "APP", "SELECT N FROM V1"));
		// The install run is expected to remove the database/mysql directory created above.
		assertFalse(new File(dir, "database/mysql").exists());

		// Oracle's view catalog, as the upgrade check reads it
		try (Connection c = DriverManager.getConnection(url, "APP", "x"); Statement st = c.createStatement()) {
			// Builds ALL_VIEWS over Derby's system tables so the upgrade check can find V1 by
			// owner and name.
			st.execute("CREATE VIEW ALL_VIEWS (OWNER, VIEW_NAME) AS SELECT S.SCHEMANAME, T.TABLENAME"
					+ " FROM SYS.SYSTABLES T JOIN SYS.SYSSCHEMAS S ON T.SCHEMAID = S.SCHEMAID WHERE T.TABLETYPE = 'V'");
		}
		p.setProperty("DB_VENDOR", "Oracle");
		// Same file rewritten with '/' separators for the new vendor; the upgrade is expected to
		// leave V1 returning 1, its DROP and CREATE skipped, while V2, not yet present, is created
		// returning 2.
		script("transaction", "v.sql", "DROP VIEW V1\n/\nCREATE VIEW V1 AS SELECT 2 AS N FROM SYSIBM.SYSDUMMY1\n/\nCREATE VIEW V2 AS SELECT 2 AS N FROM SYSIBM.SYSDUMMY1\n/\n");
		System.setProperty("install.mode", "upgrade");
		try {
			CustomDBSQLExecutionManagerBase.doPostInstallTasks(p, new File(dir, "CustomDBViews").getPath());
		} finally {
			System.clearProperty("install.mode");
		}
		assertEquals(1, query(url, "APP", "SELECT N FROM V1"));
		assertEquals(2, query(url, "APP", "SELECT N FROM V2"));
	}

	@Test
	public void multiSchemaRunsTheScriptsOnEveryPoolOfTheCategory() throws Exception {
		TestDB.init();
		String url = System.getProperty("yfs.db.url");
		// Colony CVIX at version 9.9 has two TRANSACTION pools on the same URL with users SA and
		// SB; Derby's default schema is the user name, so the views land in schemas SA and SB.
		TestDB.sql("INSERT INTO PLT_DB_COLONY (DB_COLONY_KEY, COLONY_ID, COLONY_VERSION) VALUES ('CVIX', 'CVIX', '9.9')",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('CVIX_A', '<jdbc><param name=\"url\" value=\"" + url + "\"/><param name=\"user\" value=\"SA\"/></jdbc>')",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('CVIX_B', '<jdbc><param name=\"url\" value=\"" + url + "\"/><param name=\"user\" value=\"SB\"/></jdbc>')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('CVIXA', 'CVIX', 'TRANSACTION', 'CVIX_A')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('CVIXB', 'CVIX', 'TRANSACTION', 'CVIX_B')");
		Properties p = install(url, "DERBY");
		p.setProperty("multischema.enabled", "true");
		// Matches COLONY_VERSION 9.9 of the seeded colony.
		p.setProperty("multischema.version", "9.9");
		// The transaction folder goes with the TRANSACTION table type of both pools.
		script("transaction", "v.sql", "CREATE VIEW V1 AS SELECT 1 AS N FROM SYSIBM.SYSDUMMY1;");
		CustomDBSQLExecutionManagerBase.doPostInstallTasks(p, new File(dir, "CustomDBViews").getPath(), true);
		assertEquals(1, query(url, "SA", "SELECT N FROM SA.V1"));
		assertEquals(1, query(url, "SB", "SELECT N FROM SB.V1"));
	}

	@Test
	public void mainRunsTheIndexScriptsOnlyWhenReinitIsNotFalse() throws Exception {
		String url = "jdbc:derby:memory:g15;create=true";
		File scripts = new File(dir, "database/derby/scripts/CustomDBIndexes/master");
		scripts.mkdirs();
		Files.writeString(new File(scripts, "i.sql").toPath(), "CREATE TABLE T1 (C INT);\nCREATE INDEX I1 ON T1 (C);");
		new File(dir, "properties").mkdirs();
		File cfg = new File(dir, "properties/sandbox.cfg");
		Map<String, String> sys = Map.of("runtime", dir.getPath(), "yfs.db.url", url);

		Files.writeString(cfg.toPath(), "DB_VENDOR=DERBY\nDB_POOL=DEFAULT\nREINIT_DB=false\n");
		MainRun off = MainRun.run(dir, sys, CustomDBSQLExecutionManagerBase.class);
		// With REINIT_DB=false no file is processed; the whole output is passed as the failure
		// message.
		assertFalse(off.output.contains("Processing file"), off.output);

		Files.writeString(cfg.toPath(), "DB_VENDOR=DERBY\nDB_POOL=DEFAULT\nREINIT_DB=true\n");
		MainRun on = MainRun.run(dir, sys, CustomDBSQLExecutionManagerBase.class);
		assertEquals(0, on.exitCode);
		assertTrue(on.output.contains("Processing file: i.sql"), on.output);
		// The logged statement lacks the trailing semicolon of the script line.
		assertTrue(on.output.contains("SQL Processed successfully for view CREATE INDEX I1 ON T1 (C)"), on.output);
	}
}
