/*
 * Checks the shutdown path. An order is submitted and committed but stays queued, because the
 * periodic indexer runs only every 600 s. Invoking the RuntimeShutdownEP extension point must then
 * push it to the search server, commit the queue deletion, stop the indexer thread and close the
 * client. The closed client is reached by reflection on IndexManager's private provider field, and
 * a search on it must fail with a shut down message.
 */
package com.pelmevel.ssi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.ssi.core.indexer.IndexingHelper;
import com.pelmevel.ssi.provider.SearchEngineClient;
import com.pelmevel.testutil.SSITestEnv;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dom.YFCDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The RuntimeShutdownEP flushes the default batch and stops the indexer and the client. */
class SSIShutdownTest {

	@BeforeAll
	static void start() throws Exception {
		// the periodic indexer must not flush the queued document before the shutdown does
		System.setProperty("yfs.ssi.batch.index.periodicity.secs", "600");
		SSITestEnv.start(true);
	}

	/**
	 * Finds the indexer with no handle to it: any live thread whose stack has a
	 * PeriodicBatchIndexer frame counts as running.
	 */
	static boolean indexerRunning() {
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(f -> f.getClassName().endsWith("PeriodicBatchIndexer"));
	}

	@Test
	void shutdownFlushesTheQueuedDocAndClosesTheClient() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		YFS_Order_Header order = YFS_Order_HeaderDBHome.getInstance().newEntityInstance(ctx);
		order.readXML(YFCDocument.getDocumentFor("<Order OrderNo=\"O1\" EnterpriseCode=\"E1\"/>").getDocumentElement());
		order.insert();
		IndexingHelper.submitForIndexing(ctx, order);
		ctx.commit();
		String path = "/order/details/" + order.getPrimaryKey();
		// A 404 here shows nothing was pushed yet. The single queue row and the running indexer
		// confirm the starting state.
		assertTrue(SSITestEnv.get(path).startsWith("404"), "still queued in the default batch");
		assertEquals(1, TestDB.column("SELECT ENTITY_KEY FROM YFS_AWAITING_INDEX").size());
		assertTrue(indexerRunning());

		// The checks after this call do not poll, so the flush and the stops must be done when it
		// returns.
		YCPExtensionPointRegistry.getInstance().invokeExtensions(ctx, "RuntimeShutdownEP", null);

		assertTrue(SSITestEnv.get(path).contains("\"O1\""), "flushed to Elasticsearch");
		assertEquals(List.of(), TestDB.column("SELECT ENTITY_KEY FROM YFS_AWAITING_INDEX"), "flush committed");
		assertFalse(indexerRunning(), "periodic indexer stopped");
		// The field name must match IndexManager's private field, or getDeclaredField throws and
		// this test fails.
		Field f = IndexManager.class.getDeclaredField("provider");
		f.setAccessible(true);
		SearchEngineClient client = (SearchEngineClient) f.get(IndexManager.getInstance());
		Exception e = assertThrows(Exception.class, () -> client.search(ctx, "Order", "E1",
				IndexManager.getInstance().parseApi("Order", YFCDocument.getDocumentFor("<Order OrderNo=\"O1\"/>"))));
		// The check reads the exception's string form, which includes its class and message.
		assertTrue(String.valueOf(e).contains("shut down"), "client closed: " + e);
		ctx.close();
	}
}
