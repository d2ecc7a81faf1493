/*
 * Checks that YSCSQLMigrator.migrate runs a restart document's SQL once per distinct database
 * connection, yet marks every colony as migrated. With multischema enabled, colonies C1 and C2 use
 * transaction pools with identical configuration, while C3's pool points at a second in-memory
 * database. Both databases hold MIGRATED. So the expected result is one row in each database, not
 * two in the shared one. The restart element is updated in place and read back afterwards.
 */
package com.pelmevel.tools.migrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

class YSCSQLMigratorTest {

	@Test
	void sqlRunsOncePerConnectionAndRecordsEveryColony() throws Exception {
		// Set before TestDB.init and the migration so both see multischema mode.
		System.setProperty("yfs.multischema.enabled", "Y");
		TestDB.init();
		// Stored verbatim in both P1 and P2, so their configurations compare equal.
		String same = "<jdbc><param name=\"url\" value=\"jdbc:derby:memory:yfstest\"/><param name=\"user\" value=\"app\"/><param name=\"schema\" value=\"APP\"/></jdbc>";
		TestDB.sql("CREATE TABLE MIGRATED (N INT)",
				"INSERT INTO PLT_DB_COLONY (DB_COLONY_KEY, COLONY_ID, COLONY_VERSION) VALUES ('K1', 'C1', '10.0')",
				"INSERT INTO PLT_DB_COLONY (DB_COLONY_KEY, COLONY_ID, COLONY_VERSION) VALUES ('K2', 'C2', '10.0')",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('P1', '" + same + "')",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('P2', '" + same + "')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('CP1', 'K1', 'TRANSACTION', 'P1')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('CP2', 'K2', 'TRANSACTION', 'P2')",
				"INSERT INTO PLT_DB_COLONY (DB_COLONY_KEY, COLONY_ID, COLONY_VERSION) VALUES ('K3', 'C3', '10.0')",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('P3', '" + same.replace("yfstest", "c03other;create=true") + "')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('CP3', 'K3', 'TRANSACTION', 'P3')");
		// Gives the second database its own MIGRATED table through a direct Derby connection. A
		// Derby in-memory database outlives the connection that created it.
		try (Connection other = DriverManager.getConnection("jdbc:derby:memory:c03other;create=true", "app", null)) {
			other.createStatement().execute("CREATE TABLE MIGRATED (N INT)");
		}
		// One SQLMigrate entry limited to the TRANSACTION table type, matching the type of all
		// three colony links.
		YFCElement restart = YFCDocument.getDocumentFor("<RestartInfo><SQLMigrateList><SQLMigrate>"
				+ "<TableTypeList><TableType Name=\"TRANSACTION\"/></TableTypeList><SQL>INSERT INTO MIGRATED VALUES (1)</SQL>"
				+ "</SQLMigrate></SQLMigrateList></RestartInfo>").getDocumentElement();

		YCPContext ctx = new YCPContext("test", "test");
		new YSCSQLMigrator().migrate(ctx, restart);
		ctx.close();

		// One row rather than two: C1 and C2 share a connection, so the insert ran there once.
		assertEquals(List.of("1"), TestDB.column("SELECT COUNT(*) FROM MIGRATED"));
		try (Connection other = DriverManager.getConnection("jdbc:derby:memory:c03other", "app", null);
				ResultSet rs = other.createStatement().executeQuery("SELECT COUNT(*) FROM MIGRATED")) {
			assertTrue(rs.next() && rs.getInt(1) == 1, "the SQL ran on C3's database");
		}
		List<String> colonies = new ArrayList<>();
		// getElementsByTagName searches all descendants. Each ColonyId contributes its Name
		// followed by its MigrationStatus, for example "C1Y".
		for (YFCElement c : restart.getElementsByTagName("ColonyId")) {
			colonies.add(c.getAttribute("Name") + c.getAttribute("MigrationStatus"));
		}
		assertEquals(List.of("C1Y", "C2Y", "C3Y"), colonies);
		assertEquals("Y", restart.getAttribute("MigrationStatus"));
	}
}
