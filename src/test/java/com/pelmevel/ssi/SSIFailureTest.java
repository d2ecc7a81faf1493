/*
 * Checks what happens when batch indexing of a Shipment fails. A system property routes the
 * ON_FAILURE event of SSI_INDEX_NOTIFICATION to a service whose Recorder collects each event
 * document. YFS_REPROCESS_ERROR gets a single IndexException row. The set-up also flags the
 * Shipment index for update and gives E1 an in-sync row, so the start itself must write the
 * not-in-sync warning and clear IN_SYNC. The test then stops the server, commits a shipment and
 * polls the error table.
 */
package com.pelmevel.ssi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.testutil.SSITestEnv;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import org.w3c.dom.Document;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An indexing failure raises SSI_INDEX_NOTIFICATION.ON_FAILURE and records an IndexException. */
class SSIFailureTest {

	/** The service the event is raised to (src/test/resources/api/test-events.xml). */
	public static class Recorder {
		/**
		 * The service writes this list and the test reads it, possibly from different threads, so
		 * it is a thread-safe list. It is static, so it is shared whatever instance the service
		 * calls.
		 */
		static final List<YFCElement> events = new CopyOnWriteArrayList<YFCElement>();

		public Document record(YFSEnvironment env, Document doc) {
			events.add(YFCDocument.getDocumentFor(doc).getDocumentElement());
			return doc;
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// Set before SSITestEnv.start so it is in place when the platform boots.
		System.setProperty("yfs.event.SSI_INDEX_NOTIFICATION.ON_FAILURE", "SSITestIndexFailureRecorder");
		// a Shipment index to rebuild, in sync for E1: the start marks it not in sync with a warning
		SSITestEnv.start(true, "UPDATE PLT_INDEX_CONFIG SET INDEX_UPDATE_REQUIRED = 'Y' WHERE INDEX_NAME = 'Shipment'",
				"INSERT INTO YFS_INDEX_SYNC (INDEX_SYNC_KEY, INDEX_NAME, ENTERPRISE_CODE, IN_SYNC) VALUES ('IS1', 'Shipment', 'E1', 'Y')");
	}

	@Test
	void indexingWithElasticsearchDownRaisesTheEventAndRecordsTheError() throws Exception {
		// At this point the only reprocess-error row is the start's warning. The ERROR_TYPE filter
		// below keeps that row out of the later count.
		assertEquals(List.of("Warning_Message SSI_WARN_02"),
				TestDB.column("SELECT ERROR_TYPE || ' ' || ERRORCODE FROM YFS_REPROCESS_ERROR"), "not-in-sync warning committed");
		assertEquals(List.of("N"), TestDB.column("SELECT IN_SYNC FROM YFS_INDEX_SYNC WHERE INDEX_SYNC_KEY = 'IS1'"));

		SSITestEnv.es.stop();
		YCPContext ctx = new YCPContext("test", "test");
		YFS_Shipment s = YFS_ShipmentDBHome.getInstance().newEntityInstance(ctx);
		s.readXML(YFCDocument.getDocumentFor("<Shipment ShipmentNo=\"S1\" EnterpriseCode=\"E1\" Status=\"1100\"/>").getDocumentElement());
		s.insert();
		ctx.commit();
		ctx.close();
		String errors = "SELECT MESSAGE FROM YFS_REPROCESS_ERROR WHERE ERROR_TYPE = 'IndexException'";
		// Polls up to 50 times at 100 ms, about 5 s, until the first IndexException row appears.
		for (int i = 0; i < 50 && TestDB.column(errors).isEmpty(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1500); // one more indexing cycle: the failed batch is not reported twice
		List<String> messages = TestDB.column(errors);
		// After the extra wait there must still be exactly one row, so a failed batch yields one
		// error, not one per cycle.
		assertEquals(1, messages.size(), messages.toString());
		assertTrue(messages.get(0).contains("SSI921_0001") && messages.get(0).contains("Comment_BatchIndexFailed"), messages.get(0));
		assertEquals(1, Recorder.events.size());
		YFCElement event = Recorder.events.get(0);
		assertEquals("IndexNotification", event.getNodeName());
		assertEquals("Shipment", event.getAttribute("IndexName"));
		assertEquals("Comment_BatchIndexFailed", event.getAttribute("Comments"));
		// The reason holds the connection failure's text, so either a Connect or a respond message
		// is accepted. The (?s) flag lets the dot span line breaks.
		assertTrue(event.getAttribute("Reason").matches("(?s).*(Connect|respond).*"), event.getAttribute("Reason"));
	}
}
