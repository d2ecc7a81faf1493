/*
 * Checks that the tableTypes target writes the DEFAULT colony's linked table types to a properties
 * file as a single comma-joined line. The links are inserted as TRANSACTION, CONFIGURATION,
 * MASTER, but the expected file lists them alphabetically, so the output does not follow insertion
 * order.
 */
package com.pelmevel.tools.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.AntRun;
import com.pelmevel.testutil.TestDB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

class TableTypesTest {

	@Test
	void writesConfiguredTableTypes(@TempDir Path dir) throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO PLT_DB_COLONY (DB_COLONY_KEY, COLONY_ID, COLONY_VERSION) VALUES ('C1', 'DEFAULT', '10.0')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('P3', 'C1', 'TRANSACTION', 'DEFAULT')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('P1', 'C1', 'CONFIGURATION', 'DEFAULT')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('P2', 'C1', 'MASTER', 'DEFAULT')");
		Path file = dir.resolve("tt.properties");

		AntRun.run("tableTypes", Map.of("tableTypesFile", file.toString()));

		// The whole file content is compared, so the file may hold only this key, with no trailing
		// newline.
		assertEquals("table.types=CONFIGURATION,MASTER,TRANSACTION", Files.readString(file));
	}
}
