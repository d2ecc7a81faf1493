/*
 * Runs the CassandraTableMigrator agent end to end against a test database and a test Cassandra
 * server, then checks both the copied rows and the migration bookkeeping. Setup starts Cassandra
 * with its schema, turns cassandra.enabled on, and seeds four things: criteria naming
 * YFS_ITEM_NODE_VELOCITY, a component status row in NOT_STARTED, one inventory item, and three
 * velocity rows of that item on nodes N1, N2 and N3. The test reads back the Cassandra partition
 * of that item and the progress and status tables. Cleanup deletes only that partition before
 * closing the cluster.
 */
package com.pelmevel.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.datastax.driver.core.Row;
import com.ibm.sterling.afc.cassandra.CassandraSessionManager;
import com.pelmevel.testutil.CassandraTestServer;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.agent.server.YCPRunAgent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

/**
 * The CassandraTableMigrator agent, run through YCPRunAgent, copies the YFS_ITEM_NODE_VELOCITY
 * rows (with their YFS_INVENTORY_ITEM columns) into inv.INV_ITEM_NODE_VELOCITY.
 */
class CassandraTableMigratorTest {

	/**
	 * A random item ID for each run keeps this test's Cassandra partition apart from rows that
	 * other runs leave behind.
	 */
	private static final String ITEM = "CTM-" + UUID.randomUUID();
	/**
	 * Selects the partition by the organization, item, unit of measure and product class of the
	 * seeded inventory item (E1, ITEM, EACH, GOOD), which the migrated rows are expected to carry.
	 */
	private static final String PARTITION = " WHERE org_code = 'E1' AND item_id = '" + ITEM + "' AND uom = 'EACH' AND pc = 'GOOD'";

	@BeforeAll
	static void data() throws Exception {
		CassandraTestServer.startWithSchema();
		System.setProperty("cassandra.enabled", "Y");
		TestDB.init();
		// Every seeded timestamp uses this one fixed value, so the migrated last_computed_date can
		// be compared with an exact instant.
		String ts = "TIMESTAMP('2024-01-01 10:00:00')";
		// Criteria CTMGMIGRATE lists the one table to migrate. Its component status row starts as
		// NOT_STARTED with START_SYNC Y, and the test later expects it to be COMPLETE.
		TestDB.sql("INSERT INTO YFS_AGENT_CRITERIA (AGENT_CRITERIA_KEY, CRITERIA_ID, CRITERIA_PARAMETERS) VALUES ('CTMGAC', 'CTMGMIGRATE', "
						+ "'<Criteria TablesToMigrate=\"YFS_ITEM_NODE_VELOCITY\"/>')",
				"INSERT INTO YFS_COMPONENT_STATUS (COMPONENT_STATUS_KEY, NAME, DOMAIN, SYNC_STATUS, SYNC_MODIFICATIONS, START_SYNC) "
						+ "VALUES ('CTMGCS', 'YFS_ITEM_NODE_VELOCITY', 'Migrate', 'NOT_STARTED', 'N', 'Y')",
				"INSERT INTO YFS_INVENTORY_ITEM (INVENTORY_ITEM_KEY, ITEM_ID, PRODUCT_CLASS, UNIT_OF_MEASURE, ORGANIZATION_CODE, CREATETS, MODIFYTS) "
						+ "VALUES ('CTMGII', '" + ITEM + "', 'GOOD', 'EACH', 'E1', " + ts + ", " + ts + ")",
				"INSERT INTO YFS_ITEM_NODE_VELOCITY (ITEM_NODE_VELOCITY_KEY, INVENTORY_ITEM_KEY, SHIPNODE_KEY, VELOCITY_CODE, VELOCITY, LAST_COMPUTED_DATE, CREATETS, MODIFYTS) "
						+ "VALUES ('CTMGV1', 'CTMGII', 'N1', 'FAST', 12.5, " + ts + ", " + ts + ", " + ts + ")",
				"INSERT INTO YFS_ITEM_NODE_VELOCITY (ITEM_NODE_VELOCITY_KEY, INVENTORY_ITEM_KEY, SHIPNODE_KEY, VELOCITY_CODE, VELOCITY, LAST_COMPUTED_DATE, CREATETS, MODIFYTS) "
						+ "VALUES ('CTMGV2', 'CTMGII', 'N2', 'SLOW', 1, " + ts + ", " + ts + ", " + ts + ")",
				"INSERT INTO YFS_ITEM_NODE_VELOCITY (ITEM_NODE_VELOCITY_KEY, INVENTORY_ITEM_KEY, SHIPNODE_KEY, VELOCITY_CODE, VELOCITY, LAST_COMPUTED_DATE, CREATETS, MODIFYTS) "
						+ "VALUES ('CTMGV3', 'CTMGII', 'N3', 'MEDIUM', 4, " + ts + ", " + ts + ", " + ts + ")");
	}

	@AfterAll
	static void cleanUp() {
		CassandraSessionManager.getSession().execute("DELETE FROM inv.INV_ITEM_NODE_VELOCITY" + PARTITION);
		System.clearProperty("cassandra.enabled");
		CassandraSessionManager.closeCluster();
	}

	@Test
	void velocityRowsMigratedAndBatchComplete() throws Exception {
		// Runs the agent in this process with the seeded criteria ID and the migrator's class
		// name.
		YCPRunAgent.run(new String[] { "-criteriaId", "CTMGMIGRATE", "-className", CassandraTableMigrator.class.getName() });

		List<Row> rows = CassandraSessionManager.getSession().execute(
				"SELECT ship_node, velocity_code, velocity, last_computed_date FROM inv.INV_ITEM_NODE_VELOCITY" + PARTITION).all();
		// The three velocity rows become three Cassandra rows, and the checks below expect them in
		// ship node order N1, N2, N3.
		assertEquals(3, rows.size());
		// VELOCITY 12.5 comes back as a double; the seeded 4 of the third row reads 4.0.
		assertEquals("N1 FAST 12.5", rows.get(0).getString(0) + " " + rows.get(0).getString(1) + " " + rows.get(0).getDouble(2));
		assertEquals(Timestamp.valueOf("2024-01-01 10:00:00").getTime(), rows.get(0).getTimestamp(3).getTime());
		assertEquals("N3 MEDIUM 4.0", rows.get(2).getString(0) + " " + rows.get(2).getString(1) + " " + rows.get(2).getDouble(2));
		// One BATCH progress row is expected, marked COMPLETE, and CHAR with TRIM renders its
		// record count as 3.00.
		assertEquals(List.of("BATCH COMPLETE 3.00"), TestDB.column(
				"SELECT TYPE || ' ' || STATUS || ' ' || TRIM(CHAR(RECORDS_MIGRATED)) FROM YFS_MIGRATION_PROGRESS WHERE TABLE_NAME = 'YFS_ITEM_NODE_VELOCITY'"));
		// The component status has moved on from NOT_STARTED.
		assertEquals(List.of("COMPLETE"), TestDB.column("SELECT SYNC_STATUS FROM YFS_COMPONENT_STATUS WHERE COMPONENT_STATUS_KEY = 'CTMGCS'"));
	}
}
