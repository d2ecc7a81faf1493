/*
 * Exercises the indexing path against the local search server. Entity hooks queue rows in
 * YFS_AWAITING_INDEX inside the transaction. After a commit the indexer pushes those rows and
 * deletes them. INDEX_VERSION on the entity row records the index version. It also checks that
 * IndexingHelper.submitForIndexing queues only on commit, and that IndexManager.addToIndex and
 * IndexingHelper.purgeIndexDocument take effect without waiting. Each test opens and closes its
 * own context.
 */
package com.pelmevel.ssi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.ssi.core.indexer.IndexingHelper;
import com.pelmevel.testutil.SSITestEnv;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

class SSIIndexingTest {

	@BeforeAll
	static void start() throws Exception {
		SSITestEnv.start(true);
	}

	/** GETs the path until the answer contains the text (at most 5 s); returns the last answer. */
	static String waitFor(String path, String expected) throws Exception {
		// Starting empty makes the first round always sleep and fetch. The answer begins with the
		// HTTP status, so callers check its start for 200 or 404.
		String r = "";
		for (int i = 0; i < 50 && !r.contains(expected); i++) {
			Thread.sleep(100);
			r = SSITestEnv.get(path);
		}
		return r;
	}

	static YFS_Shipment newShipment(YCPContext ctx, String no) {
		YFS_Shipment s = YFS_ShipmentDBHome.getInstance().newEntityInstance(ctx);
		s.readXML(YFCDocument.getDocumentFor("<Shipment ShipmentNo=\"" + no + "\" EnterpriseCode=\"E1\" Status=\"1100\"/>").getDocumentElement());
		s.insert();
		return s;
	}

	@Test
	void shipmentInsertUpdateDeleteGoThroughTheIndexHooks() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		YFS_Shipment s = newShipment(ctx, "S1");
		String key = s.getPrimaryKey();
		// Read through ctx, because the queued row is not committed yet.
		assertEquals(List.of("Shipment"), TestDB.column(ctx, "SELECT ENTITY_NAME FROM YFS_AWAITING_INDEX"));
		ctx.commit();
		assertTrue(waitFor("/shipment/details/" + key, "\"S1\"").startsWith("200"));
		// The indexed row carries version 1, the version SSITestEnv gives the Shipment index
		// config.
		assertEquals(List.of("1"), TestDB.column("SELECT CAST(INDEX_VERSION AS INT) FROM YFS_SHIPMENT"));
		// Deleting the queue rows may trail the document becoming visible, so this polls for up to
		// about 5 s.
		for (int i = 0; i < 50 && !TestDB.column("SELECT ENTITY_KEY FROM YFS_AWAITING_INDEX").isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(List.of(), TestDB.column("SELECT ENTITY_KEY FROM YFS_AWAITING_INDEX"), "flushed rows are deleted");

		// Resetting to 0 shows whether each following update sets the version again.
		TestDB.sql("UPDATE YFS_SHIPMENT SET INDEX_VERSION = 0");
		s = YFS_ShipmentDBHome.getInstance().selectWithPK(ctx, key);
		s.setAttrForXMLName("TrackingNo", "T1");
		s.update();
		// Changing TrackingNo leaves the version at 0, while the Status change after it sets it
		// back to 1.
		assertEquals(List.of("0"), TestDB.column(ctx, "SELECT CAST(INDEX_VERSION AS INT) FROM YFS_SHIPMENT"), "not an indexed attribute");
		s.setAttrForXMLName("Status", "1400");
		s.update();
		ctx.commit();
		assertEquals(List.of("1"), TestDB.column("SELECT CAST(INDEX_VERSION AS INT) FROM YFS_SHIPMENT"));
		assertTrue(waitFor("/shipment/details/" + key, "1400").startsWith("200"));

		s.delete();
		// A delete queues a row flagged IS_DELETE, read through ctx before the commit.
		assertEquals(List.of("Y"), TestDB.column(ctx, "SELECT IS_DELETE FROM YFS_AWAITING_INDEX"));
		ctx.commit();
		ctx.close();
		// Once the delete is flushed, the lookup answers 404 with found false.
		assertTrue(waitFor("/shipment/details/" + key, "found\":false").startsWith("404"));
	}

	@Test
	void submittedOrderIsQueuedOnlyWhenTheTransactionCommits() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		YFS_Order_Header order = YFS_Order_HeaderDBHome.getInstance().newEntityInstance(ctx);
		order.readXML(YFCDocument.getDocumentFor("<Order OrderNo=\"O9\" EnterpriseCode=\"E1\"/>").getDocumentElement());
		order.insert();
		// The inserted order already carries version 3 from the Order index config, before any
		// submission.
		assertEquals(List.of("3"), TestDB.column(ctx, "SELECT CAST(INDEX_VERSION AS INT) FROM YFS_ORDER_HEADER WHERE ORDER_NO = 'O9'"));
		IndexingHelper.submitForIndexing(ctx, order);
		// The rollback drops the submission together with the insert. The 1.5 s sleep gives the
		// indexer time to run, and the document must still be absent afterwards.
		ctx.rollback();
		Thread.sleep(1500);
		assertTrue(SSITestEnv.get("/order/details/" + order.getPrimaryKey()).startsWith("404"));

		// The same order number is reused, since the rolled-back row is gone.
		order = YFS_Order_HeaderDBHome.getInstance().newEntityInstance(ctx);
		order.readXML(YFCDocument.getDocumentFor("<Order OrderNo=\"O9\" EnterpriseCode=\"E1\"/>").getDocumentElement());
		order.insert();
		IndexingHelper.submitForIndexing(ctx, order);
		ctx.commit();
		ctx.close();
		assertTrue(waitFor("/order/details/" + order.getPrimaryKey(), "\"O9\"").startsWith("200"));
	}

	@Test
	void directIndexLibrary() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		YFS_Order_Header order = YFS_Order_HeaderDBHome.getInstance().newEntityInstance(ctx);
		order.readXML(YFCDocument.getDocumentFor("<Order OrderNo=\"O7\" EnterpriseCode=\"E1\"/>").getDocumentElement());
		order.insert();
		// This bypasses the queue, so the document is fetched right away without polling.
		IndexManager.getInstance().addToIndex(ctx, "Order", "E1", IndexManager.getInstance().parseEntity(order), IndexManager.getInstance().getDocVersion(1L));
		assertTrue(SSITestEnv.get("/order/details/" + order.getPrimaryKey()).contains("\"O7\""));
		// The purge is likewise checked at once, before the commit.
		IndexingHelper.purgeIndexDocument(ctx, order);
		assertTrue(SSITestEnv.get("/order/details/" + order.getPrimaryKey()).startsWith("404"));
		ctx.commit();
		ctx.close();
	}
}
