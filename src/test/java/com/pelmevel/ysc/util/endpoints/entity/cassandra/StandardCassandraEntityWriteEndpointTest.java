/*
 * Inserts one inventory audit entity through the Cassandra write endpoint and reads the row back
 * with plain CQL on the test server's session. It then deletes the entity and checks the row is
 * gone. The assertions show the column mapping. ORGANIZATION_CODE, ITEM_ID, UNIT_OF_MEASURE and
 * PRODUCT_CLASS become org_code, item_id, uom and pc, the columns the select filters on.
 * SHIPNODE_KEY lands in ship_node, and QUANTITY goes into the audit_data map under qty.
 */
package com.pelmevel.ysc.util.endpoints.entity.cassandra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.ibm.sterling.afc.cassandra.CassandraSessionManager;
import com.pelmevel.shared.dbi.YFS_Inventory_Audit;
import com.pelmevel.testutil.CassandraTestServer;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

/** The Cassandra write endpoint inserts an entity's row into its Cassandra table and deletes it. */
class StandardCassandraEntityWriteEndpointTest {

	private static Session session;

	@BeforeAll
	static void server() throws Exception {
		session = CassandraTestServer.startWithSchema();
		TestDB.init();
	}

	@AfterAll
	static void close() {
		CassandraSessionManager.closeCluster();
	}

	@Test
	void insertThenDelete() {
		// A random item id keeps rows from other runs on the same server out of the select.
		String item = "I1-" + UUID.randomUUID();
		YFS_Inventory_Audit audit = new YFS_Inventory_Audit();
		audit.setColumnValue("ORGANIZATION_CODE", "E1");
		audit.setColumnValue("ITEM_ID", item);
		audit.setColumnValue("UNIT_OF_MEASURE", "EACH");
		audit.setColumnValue("PRODUCT_CLASS", "GOOD");
		audit.setColumnValue("SHIPNODE_KEY", "N1");
		audit.setColumnValue("SUPPLY_TYPE", "ONHAND");
		audit.setColumnValue("QUANTITY", new BigDecimal("5"));
		String select = "SELECT ship_node, supply_type, audit_data FROM inv.INV_INVENTORY_AUDIT WHERE org_code = 'E1' AND item_id = '"
				+ item + "' AND uom = 'EACH' AND pc = 'GOOD'";

		YCPContext ctx = new YCPContext("test", "test");
		StandardCassandraEntityWriteEndpoint<YFS_Inventory_Audit> endpoint = new StandardCassandraEntityWriteEndpoint<YFS_Inventory_Audit>(YFS_Inventory_Audit.class);
		endpoint.insert(ctx, audit);
		List<Row> rows = session.execute(select).all();
		assertEquals(1, rows.size());
		assertEquals("N1", rows.get(0).getString("ship_node"));
		assertEquals("ONHAND", rows.get(0).getString("supply_type"));
		// The BigDecimal quantity 5 is stored as the string 5 in the map.
		assertEquals("5", rows.get(0).getMap("audit_data", String.class, String.class).get("qty"));

		endpoint.delete(ctx, audit);
		// delete, given the same entity, removes the row the four select columns match.
		assertEquals(0, session.execute(select).all().size());
		ctx.close();
	}
}
