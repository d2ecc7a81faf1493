/*
 * Checks three things for the inventory audit table: the entity endpoints configured in
 * YFS_COMPONENT_ENDPOINT, the batched and unbatched relational write endpoints, and the change
 * notices sent to endpoint handlers. The two nested endpoint classes are named by class in the
 * seeded rows, for the loading holders to build. Writes go through a YCPContext and are read back
 * with TestDB. The change test registers a handler on the shared EntityEndpointChangeUtils
 * instance and raises a cache event for it.
 */
package com.pelmevel.ysc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.base.Optional;
import com.pelmevel.shared.dbclasses.YFS_Inventory_AuditDBHome;
import com.pelmevel.shared.dbi.YFS_Inventory_Audit;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.util.endpoints.EndpointChangeHandler;
import com.pelmevel.ysc.util.endpoints.entity.EntityEndpointChangeUtils;
import com.pelmevel.ysc.util.endpoints.entity.LoadingEntityReadEndpointHolder;
import com.pelmevel.ysc.util.endpoints.entity.LoadingEntityWriteEndpointsHolder;
import com.pelmevel.ysc.util.endpoints.entity.rdbms.BatchedRDBMSEntityWriteEndpoint;
import com.pelmevel.ysc.util.endpoints.entity.rdbms.UnbatchedRDBMSEntityWriteEndpoint;
import com.sterlingcommerce.woodstock.util.frame.cache.CacheUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

class EntityEndpointsTest {

	/** A configurable endpoint: the loader needs a no-argument constructor. */
	public static class AuditBatched extends BatchedRDBMSEntityWriteEndpoint<YFS_Inventory_Audit> {
		public AuditBatched() {
			super(YFS_Inventory_Audit.class);
		}
	}

	/** A configurable endpoint: the loader needs a no-argument constructor. */
	public static class AuditUnbatched extends UnbatchedRDBMSEntityWriteEndpoint<YFS_Inventory_Audit> {
		public AuditUnbatched() {
			super(YFS_Inventory_Audit.class);
		}
	}

	@BeforeAll
	static void data() throws Exception {
		TestDB.init();
		// The rows are two enabled WRITE endpoints, a disabled WRITE row naming a class that does
		// not exist, and two enabled READ endpoints for the same table.
		TestDB.sql("INSERT INTO YFS_COMPONENT_ENDPOINT (COMPONENT_ENDPOINT_KEY, COMPONENT_NAME, PURPOSE, CLASS_NAME, ENABLED) VALUES ('E1', 'YFS_INVENTORY_AUDIT', 'WRITE', '" + AuditBatched.class.getName() + "', 'Y')",
				"INSERT INTO YFS_COMPONENT_ENDPOINT (COMPONENT_ENDPOINT_KEY, COMPONENT_NAME, PURPOSE, CLASS_NAME, ENABLED) VALUES ('E2', 'YFS_INVENTORY_AUDIT', 'WRITE', '" + AuditUnbatched.class.getName() + "', 'Y')",
				"INSERT INTO YFS_COMPONENT_ENDPOINT (COMPONENT_ENDPOINT_KEY, COMPONENT_NAME, PURPOSE, CLASS_NAME, ENABLED) VALUES ('E3', 'YFS_INVENTORY_AUDIT', 'WRITE', 'no.such.Class', 'N')",
				"INSERT INTO YFS_COMPONENT_ENDPOINT (COMPONENT_ENDPOINT_KEY, COMPONENT_NAME, PURPOSE, CLASS_NAME, ENABLED) VALUES ('E4', 'YFS_INVENTORY_AUDIT', 'READ', '" + AuditUnbatched.class.getName() + "', 'Y')",
				"INSERT INTO YFS_COMPONENT_ENDPOINT (COMPONENT_ENDPOINT_KEY, COMPONENT_NAME, PURPOSE, CLASS_NAME, ENABLED) VALUES ('E5', 'YFS_INVENTORY_AUDIT', 'READ', '" + AuditUnbatched.class.getName() + "', 'Y')");
	}

	/**
	 * Builds an unsaved audit entity from the DB home with the given key and item I1, set by XML
	 * attribute name.
	 */
	static YFS_Inventory_Audit audit(YCPContext ctx, String key) {
		YFS_Inventory_Audit a = YFS_Inventory_AuditDBHome.getInstance().newEntityInstance(ctx);
		a.setAttrForXMLName("InventoryAuditKey", key);
		a.setAttrForXMLName("ItemID", "I1");
		return a;
	}

	@Test
	void configuredEndpointsAreLoaded() {
		YCPContext ctx = new YCPContext("test", "test");
		LoadingEntityWriteEndpointsHolder<?, YFS_Inventory_Audit> writers = new LoadingEntityWriteEndpointsHolder<>(YFS_Inventory_AuditDBHome.getInstance());
		// update reads the configuration through ctx. Only the two enabled WRITE rows become
		// endpoints, and the unknown class on the disabled row raises no error.
		writers.update(ctx);
		assertEquals(2, writers.get().size(), "the disabled row is left out");
		LoadingEntityReadEndpointHolder<?, YFS_Inventory_Audit> reader = new LoadingEntityReadEndpointHolder<>(YFS_Inventory_AuditDBHome.getInstance());
		// Two enabled READ rows for one table make update throw instead of picking one.
		assertThrows(YFCException.class, () -> reader.update(ctx), "two READ endpoints");
		ctx.close();
	}

	@Test
	void batchedAndUnbatchedWrites() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		AuditBatched batched = new AuditBatched();
		List<YFS_Inventory_Audit> audits = new ArrayList<>();
		for (String k : new String[] { "A1", "A2", "A3" }) {
			audits.add(audit(ctx, k));
		}
		batched.insert(ctx, audits);
		// The batched insert only queues: a query through the same context finds 0 rows.
		assertEquals(0, TestDB.column(ctx, "SELECT INVENTORY_AUDIT_KEY FROM YFS_INVENTORY_AUDIT").size(), "queued until executeBatch");
		// executeBatch on the DB home runs the queued inserts. Commit then makes them visible to
		// TestDB.column's query without a context.
		YFS_Inventory_AuditDBHome.getInstance().executeBatch(ctx);
		ctx.commit();
		assertEquals(List.of("A1", "A2", "A3"), TestDB.column("SELECT INVENTORY_AUDIT_KEY FROM YFS_INVENTORY_AUDIT ORDER BY 1"));

		// The unbatched delete of A1 and A2 needs no executeBatch; after commit only A3 is left.
		new AuditUnbatched().delete(ctx, audits.subList(0, 2));
		ctx.commit();
		assertEquals(List.of("A3"), TestDB.column("SELECT INVENTORY_AUDIT_KEY FROM YFS_INVENTORY_AUDIT"));
		ctx.close();
	}

	@Test
	void endpointChangesReachTheHandlers() throws Exception {
		List<String> seen = new ArrayList<>();
		EntityEndpointChangeUtils.INSTANCE.addEntityEndpointChangeHandler(new EndpointChangeHandler<YFSContext>() {
			public void handleSpecificChange(Optional<YFSContext> context, String component, String key, String purpose) {
				seen.add(component + "/" + key + "/" + purpose);
			}

			public void handleChange(Optional<YFSContext> context) {
			}
		});
		// A cache event of kind EntityEndpoint, carrying component, key and purpose, reaches
		// handleSpecificChange before handleCache returns, as the assertion right after shows.
		CacheUtil.getInstance().handleCache("EntityEndpoint", "Inventory_Audit", "E1", "WRITE");
		assertEquals(List.of("Inventory_Audit/E1/WRITE"), seen);
	}
}
