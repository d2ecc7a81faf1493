/*
 * Starts a Cassandra test server with the schema and marks YFS_INVENTORY_AUDIT as VERIFYING, which
 * the routing reads as Cassandra for reads. The single test writes two rows straight into
 * inv.INV_INVENTORY_AUDIT. It then builds a clause with one equality and one not-equal condition,
 * checks the CQL that results and runs it through CassandraStore. The Cassandra switch is a JVM
 * system property; it is cleared after all tests, along with the shared cluster.
 */
package com.pelmevel.ysc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sterling.afc.cassandra.CassandraSessionManager;
import com.ibm.sterling.afc.cassandra.CassandraStore;
import com.ibm.sterling.afc.cassandra.WhereClause;
import com.pelmevel.shared.dbi.YFS_Inventory_Audit;
import com.pelmevel.testutil.CassandraTestServer;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;

/**
 * When routing says CASSANDRA, UnifiedStatements gives a CassandraWhereClause whose conditions
 * name the mapped Cassandra columns; not-equal conditions are dropped.
 */
class CassandraStatementsTest {

	@BeforeAll
	static void data() throws Exception {
		CassandraTestServer.startWithSchema();
		// With this property set to N, DataStoreRoutingTest shows a relational clause instead.
		System.setProperty("cassandra.enabled", "Y");
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_COMPONENT_STATUS (COMPONENT_STATUS_KEY, NAME, DOMAIN, SYNC_STATUS, SYNC_MODIFICATIONS) VALUES ('CS1', 'YFS_INVENTORY_AUDIT', 'Migrate', 'VERIFYING', 'N')");
	}

	/**
	 * Clears the property and closes the shared cluster, so later test classes start without
	 * Cassandra switched on.
	 */
	@AfterAll
	static void close() {
		System.clearProperty("cassandra.enabled");
		CassandraSessionManager.closeCluster();
	}

	@Test
	void conditionOnMappedColumnAndNotEqualDropped() {
		// A fresh item id per run keeps rows left on the server by earlier runs out of the query.
		String item = "I1-" + UUID.randomUUID();
		// Both rows share the key columns and ship node N1. They differ only in modifyts (1000 and
		// 2000) and supply_type; each statement is completed with those three values.
		String insert = "INSERT INTO inv.INV_INVENTORY_AUDIT (org_code, item_id, uom, pc, modifyts, ship_node, supply_type) VALUES ('E1', '" + item + "', 'EACH', '', ";
		CassandraSessionManager.getSession().execute(insert + "1000, 'N1', 'ONHAND')");
		CassandraSessionManager.getSession().execute(insert + "2000, 'N1', 'PIPELINE')");

		YCPContext ctx = new YCPContext("test", "test");
		AbstractWhereClause<YFS_Inventory_Audit> w = UnifiedStatements.forReadFrom(ctx, YFS_Inventory_Audit.class, false);
		assertTrue(w instanceof CassandraWhereClause, w.getClass().getName());
		w.andEquals("ITEM_ID", item).andNotEqualTo("SUPPLY_TYPE", "ONHAND");

		WhereClause<YFS_Inventory_Audit> cql = w.getCassandraWhereClause().getWhereClause();
		// Only one condition survives: ITEM_ID maps to item_id, and SUPPLY_TYPE <> ONHAND added no
		// CQL condition.
		assertEquals(1, cql.getConditions().size());
		assertEquals("item_id = " + item, cql.getConditions().get(0).toString());
		// The value is bound as a parameter, and ALLOW FILTERING is appended.
		assertEquals("SELECT * FROM inv.INV_INVENTORY_AUDIT WHERE item_id=? ALLOW FILTERING;", cql.getQueryString());
		// Run on the server: both rows of the item come back, the ONHAND one too.
		List<YFS_Inventory_Audit> rows = CassandraStore.access(YFS_Inventory_Audit.class).list(ctx, cql);
		// Because the not-equal was dropped, the ONHAND row is not filtered out, so 2 rows come
		// back, not 1.
		assertEquals(2, rows.size());
		// The row with modifyts 2000 comes back ahead of the one with 1000.
		assertEquals("PIPELINE", rows.get(0).getColumnValue("SUPPLY_TYPE"));
		assertEquals("ONHAND", rows.get(1).getColumnValue("SUPPLY_TYPE"));
		ctx.close();
	}
}
