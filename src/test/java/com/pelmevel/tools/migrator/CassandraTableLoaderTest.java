/*
 * Runs CassandraTableLoader.main against a test Cassandra server, each time with a fresh install
 * directory holding one CQL script, then inspects the server's schema tables. The server is
 * started once, and the keyspace is dropped before and after all tests, but not between them.
 * Tests therefore use distinct table names (t1 to t4) so one test's tables cannot satisfy
 * another's checks. Each run receives cassandra.enabled, INSTALL_DIR and default.keyspace.name in
 * a map.
 */
package com.pelmevel.tools.migrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sterling.afc.cassandra.CassandraSessionManager;
import com.pelmevel.testutil.CassandraTestServer;
import com.pelmevel.testutil.MainRun;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** CassandraTableLoader.main runs the CQL scripts under INSTALL_DIR/database/cassandra. */
class CassandraTableLoaderTest {

	/**
	 * Passed as default.keyspace.name. The scripts name no keyspace, so tables found here were
	 * qualified by the loader.
	 */
	private static final String KEYSPACE = "c02_loader_test";

	@BeforeAll
	static void server() throws Exception {
		CassandraTestServer.start();
		CassandraSessionManager.getSession().execute("DROP KEYSPACE IF EXISTS " + KEYSPACE);
	}

	@AfterAll
	static void cleanUp() {
		CassandraSessionManager.getSession().execute("DROP KEYSPACE IF EXISTS " + KEYSPACE);
		// Closed after the final drop, because that drop still needs the session.
		CassandraSessionManager.closeCluster();
	}

	/**
	 * Builds INSTALL_DIR/database/cassandra/a_tables.txt in a new temporary directory and returns
	 * that directory.
	 */
	private static File installDir(String script) throws Exception {
		File dir = Files.createTempDirectory("c02").toFile();
		File cql = new File(dir, "database/cassandra");
		cql.mkdirs();
		Files.writeString(new File(cql, "a_tables.txt").toPath(), script);
		return dir;
	}

	/** Tells whether the table exists in the keyspace (read from the server's schema tables). */
	private static boolean tableExists(String table) {
		// Keyspace and table are bound as query parameters. one() gives null when no row matches.
		return CassandraSessionManager.getSession().execute(
				"SELECT table_name FROM system_schema.tables WHERE keyspace_name = ? AND table_name = ?", KEYSPACE, table).one() != null;
	}

	@Test
	void tablesScriptCreatesTableInConfiguredKeyspace() throws Exception {
		File dir = installDir("CREATE TABLE IF NOT EXISTS t1 (k text PRIMARY KEY);\n");
		// Exit code 0, a log line naming the script, and t1 in KEYSPACE although the script names
		// no keyspace.
		MainRun run = MainRun.run(dir, Map.of("cassandra.enabled", "Y", "INSTALL_DIR", dir.getPath(),
				"default.keyspace.name", KEYSPACE), CassandraTableLoader.class);
		assertEquals(0, run.exitCode, run.output);
		assertTrue(run.output.contains("Executing File - a_tables.txt"), run.output);
		assertTrue(tableExists("t1"));
	}

	/** Only the matched name takes the keyspace, and a refused statement ends the run with an error. */
	@Test
	void indexNamedAfterItsTableAndARefusedStatement() throws Exception {
		// t3 and its index succeed. t4 has no primary key, which Cassandra refuses, so the run
		// stops there.
		File dir = installDir("CREATE TABLE IF NOT EXISTS t3 (k text PRIMARY KEY, v text);\n"
				+ "CREATE INDEX IF NOT EXISTS t3_v_idx ON t3 (v);\nCREATE TABLE IF NOT EXISTS t4 (k text);\n");
		// The preemptive 120-second limit fails the test instead of letting a stuck loader run
		// hang the suite.
		MainRun run = assertTimeoutPreemptively(Duration.ofSeconds(120), () -> MainRun.run(dir, Map.of("cassandra.enabled", "Y",
				"INSTALL_DIR", dir.getPath(), "default.keyspace.name", KEYSPACE), CassandraTableLoader.class));
		// Exit code 1, and the failed statement is shown already prefixed with the keyspace. The
		// index is found under table t3 with its name unchanged.
		assertEquals(1, run.exitCode, run.output);
		assertTrue(run.output.contains("Failed to execute: CREATE TABLE IF NOT EXISTS " + KEYSPACE + ".t4"), run.output);
		assertTrue(CassandraSessionManager.getSession().execute("SELECT index_name FROM system_schema.indexes WHERE keyspace_name = ?"
				+ " AND table_name = 't3' AND index_name = 't3_v_idx'", KEYSPACE).one() != null);
	}

	@Test
	void cassandraOffRunsNoScript() throws Exception {
		File dir = installDir("CREATE TABLE IF NOT EXISTS t2 (k text PRIMARY KEY);\n");
		// With cassandra.enabled N the loader reports that and exits with 0 without running the
		// script, so t2 is never created.
		MainRun run = MainRun.run(dir, Map.of("cassandra.enabled", "N", "INSTALL_DIR", dir.getPath(),
				"default.keyspace.name", KEYSPACE), CassandraTableLoader.class);
		assertEquals(0, run.exitCode, run.output);
		assertTrue(run.output.contains("Cassandra is Disabled"), run.output);
		assertFalse(tableExists("t2"));
	}
}
