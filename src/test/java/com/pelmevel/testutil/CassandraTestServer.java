package com.pelmevel.testutil;

import com.ibm.sterling.afc.cassandra.CassandraSessionManager;
import com.datastax.driver.core.Session;
import com.pelmevel.tools.migrator.CassandraTableLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The test Cassandra server: the real node of cassandra/start.sh on 127.0.0.1:9042 (started when it
 * is not answering; start.sh does nothing when it is), and the project's tables loaded into it by
 * CassandraTableLoader from database/cassandra.
 */
public class CassandraTestServer {

	/**
	 * This is only touched inside the synchronized startWithSchema, so the tables load once per
	 * JVM.
	 */
	private static boolean schemaLoaded;

	/** The repository root. */
	public static File baseDir() {
		return new File(System.getProperty("basedir", "..")).getAbsoluteFile();
	}

	/**
	 * Runs cassandra/start.sh (in its own session, so the node outlives the test JVM) and fails
	 * when the node does not answer.
	 */
	public static void start() throws Exception {
		List<String> cmd = new ArrayList<String>();
		// setsid is used only where present; without it, the node stays in the test JVM's session.
		if (new File("/usr/bin/setsid").canExecute()) {
			cmd.add("/usr/bin/setsid");
		}
		cmd.add("bash");
		cmd.add(new File(baseDir(), "cassandra/start.sh").getPath());
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// All output is read before waitFor, so the script cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		System.out.print(out);
		if (p.waitFor() != 0) {
			throw new IllegalStateException("cassandra/start.sh failed:\n" + out);
		}
	}

	/**
	 * Starts the node and creates the project's tables (database/cassandra/*_tables.txt,
	 * *_index.txt) with CassandraTableLoader, as the command line does. Returns a session.
	 */
	public static synchronized Session startWithSchema() throws Exception {
		start();
		if (!schemaLoaded) {
			// The loader runs in its own JVM, with the temp folder as its working folder.
			MainRun run = MainRun.run(new File(System.getProperty("java.io.tmpdir")),
					Map.of("cassandra.enabled", "Y", "INSTALL_DIR", baseDir().getPath()), CassandraTableLoader.class);
			if (run.exitCode != 0) {
				throw new IllegalStateException("CassandraTableLoader failed:\n" + run.output);
			}
			// This is set only after success, so a failed load is retried on the next call.
			schemaLoaded = true;
		}
		return CassandraSessionManager.getSession();
	}
}
