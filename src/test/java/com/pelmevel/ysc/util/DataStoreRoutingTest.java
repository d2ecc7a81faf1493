/*
 * Checks how the migration status rows in YFS_COMPONENT_STATUS route each table to the relational
 * database, to Cassandra or to both, and which clause UnifiedStatements builds for each case.
 * Setup turns the cassandra.enabled property on and seeds three table statuses and two colony
 * mappings for enterprise E1. One test turns the property off and back on. The last test checks
 * the order of the colony lookup and the effect of a ColonyId fact on the context.
 */
package com.pelmevel.ysc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbi.YFS_Inventory_Node_Control;
import com.pelmevel.shared.dbi.YFS_Inventory_Supply;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

class DataStoreRoutingTest {

	@BeforeAll
	static void data() throws Exception {
		System.setProperty("cassandra.enabled", "Y");
		TestDB.init();
		// Audit is VERIFYING with no sync modifications. Supply is CONFIRMED and node control
		// IN_PROGRESS, both with sync modifications. E1 maps to C1 at sequence 1 and to C2 at
		// sequence 2.
		TestDB.sql("INSERT INTO YFS_COMPONENT_STATUS (COMPONENT_STATUS_KEY, NAME, DOMAIN, SYNC_STATUS, SYNC_MODIFICATIONS) VALUES ('CS1', 'YFS_INVENTORY_AUDIT', 'Migrate', 'VERIFYING', 'N')",
				"INSERT INTO YFS_COMPONENT_STATUS (COMPONENT_STATUS_KEY, NAME, DOMAIN, SYNC_STATUS, SYNC_MODIFICATIONS) VALUES ('CS2', 'YFS_INVENTORY_SUPPLY', 'Migrate', 'CONFIRMED', 'Y')",
				"INSERT INTO YFS_COMPONENT_STATUS (COMPONENT_STATUS_KEY, NAME, DOMAIN, SYNC_STATUS, SYNC_MODIFICATIONS) VALUES ('CS3', 'YFS_INVENTORY_NODE_CONTROL', 'Migrate', 'IN_PROGRESS', 'Y')",
				"INSERT INTO YFS_ENTERPRISE_COLONY_MAP (ENTERPRISE_COLONY_MAP_KEY, ENTERPRISE_CODE, COLONY_ID, SEQUENCE) VALUES ('M1', 'E1', 'C1', 1)",
				"INSERT INTO YFS_ENTERPRISE_COLONY_MAP (ENTERPRISE_COLONY_MAP_KEY, ENTERPRISE_CODE, COLONY_ID, SEQUENCE) VALUES ('M2', 'E1', 'C2', 2)");
	}

	@Test
	void determinerRoutesByMigrationStatus() {
		YCPContext ctx = new YCPContext("test", "test");
		// VERIFYING gives CASSANDRA for reads, and CONFIRMED with modifications gives BOTH for
		// writes. YFS_INVENTORY_DEMAND has no status row, so it stays RELATIONAL and counts as
		// neither confirmed nor migrated.
		assertEquals(AbstractWhereClause.DBType.CASSANDRA, DataStoreDeterminer.getDBTypeForReadOnly(ctx, "YFS_INVENTORY_AUDIT"));
		assertEquals(AbstractWhereClause.DBType.BOTH, DataStoreDeterminer.getDBTypeForWrite(ctx, "YFS_INVENTORY_SUPPLY"));
		assertEquals(AbstractWhereClause.DBType.RELATIONAL, DataStoreDeterminer.getDBTypeForWrite(ctx, "YFS_INVENTORY_DEMAND"));
		assertFalse(DataStoreDeterminer.isConfirmed(ctx, "YFS_INVENTORY_DEMAND"));
		assertFalse(DataStoreDeterminer.hasMigrationComplete(ctx, "YFS_INVENTORY_DEMAND"));
		ctx.close();
	}

	@Test
	void relationalWhereClauseWhenCassandraIsOff() {
		System.setProperty("cassandra.enabled", "N");
		YCPContext ctx = new YCPContext("test", "test");
		AbstractWhereClause<YFS_Inventory_Supply> w = UnifiedStatements.forWriteTo(ctx, YFS_Inventory_Supply.class)
				.andEquals("ITEM_ID", "I1").andGreaterThan("QUANTITY", 5);
		// The readable form starts with a space, quotes the string value and leaves the number
		// bare.
		assertEquals(" WHERE ITEM_ID = 'I1' AND QUANTITY > 5", w.getRelationalWhereClause().getQuery().getReadableWhereClause());
		ctx.close();
		// Put back so the other tests, which share the JVM property, see Cassandra on again.
		System.setProperty("cassandra.enabled", "Y");
	}

	@Test
	void dualWriteClauseCarriesTheConditionToBothStores() {
		YCPContext ctx = new YCPContext("test", "test");
		// IN_PROGRESS with sync modifications yields a clause for both stores, as the type check
		// below shows.
		AbstractWhereClause<YFS_Inventory_Node_Control> w = UnifiedStatements.forWriteTo(ctx, YFS_Inventory_Node_Control.class).andEquals("ITEM_ID", "I1")
				.andNotEqualTo("NODE", "N2");
		assertTrue(w instanceof CassandraAndRelationalWhereClause, w.getClass().getName());
		assertEquals(" WHERE ITEM_ID = 'I1' AND NODE <> 'N2'", w.getRelationalWhereClause().getQuery().getReadableWhereClause());
		// Cassandra gets only item_id = I1. The not-equal on NODE stays on the relational side but
		// is dropped for Cassandra.
		assertEquals("[item_id = I1]", w.getCassandraWhereClause().getWhereClause().getConditions().toString());
		ctx.close();
	}

	@Test
	void colonyLookup() {
		YCPContext ctx = new YCPContext("test", "test");
		// C2 (sequence 2) comes before C1 (sequence 1), so the higher sequence is listed first.
		assertEquals(List.of("C2", "C1"), YSCColonyLookupUtils.getColonies(ctx, "E1", null, new java.util.ArrayList<String>()));
		ctx.getPoolResolver().addFact("ColonyId", "C9");
		// The C9 fact on the context's pool resolver is put ahead of the mapped colonies.
		assertEquals(List.of("C9", "C2", "C1"), YSCColonyLookupUtils.getAllColoniesForEnteprise(ctx, "E1"));
		assertTrue(YSCColonyLookupUtils.isApiEligibleForProcessing("getOrderList"));
		ctx.close();
	}
}
