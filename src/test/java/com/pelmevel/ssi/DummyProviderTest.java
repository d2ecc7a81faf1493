/*
 * Selects the dummy search engine through a system property before the SSI test environment
 * starts. The test indexes one order, captures standard output to see what the engine printed, and
 * then checks three results: nothing reached Elasticsearch, the index status counts zero
 * documents, and searchIndex returns no hits.
 */
package com.pelmevel.ssi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.ssi.core.indexer.IndexingHelper;
import com.pelmevel.ssi.provider.StatusResultDoc;
import com.pelmevel.testutil.SSITestEnv;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The dummy engine prints what it is given to index, and its search finds nothing. */
class DummyProviderTest {

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("yfs.ssi.search.engine.name", "dummy");
		SSITestEnv.start(true);
	}

	@Test
	void dummyEnginePrintsTheIndexedOrderAndFindsNothing() throws Exception {
		// Standard output is swapped for an autoflushing stream into a buffer, so the engine's
		// prints can be read. The finally block restores it even when an assertion fails.
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFS_Order_Header order = YFS_Order_HeaderDBHome.getInstance().newEntityInstance(ctx);
			order.readXML(YFCDocument.getDocumentFor("<Order OrderNo=\"O1\" EnterpriseCode=\"E1\"/>").getDocumentElement());
			order.insert();
			// The engine's printout may come after the commit, so the loop polls for its marker up
			// to 50 times at 100 ms, about 5 seconds, and then lets the assertions report.
			IndexingHelper.submitForIndexing(ctx, order);
			ctx.commit();
			String printed = " -- indexable obj: DummyDoc(";
			for (int i = 0; i < 50 && !out.toString().contains(printed); i++) {
				Thread.sleep(100);
			}
			String text = out.toString();
			assertTrue(text.contains(" -- index name: Order"), text);
			// The printed object carries the order's primary key, the tenant E1 and a version.
			assertTrue(text.contains(order.getPrimaryKey() + ", tenant: E1, version: "), text);
			// The test Elasticsearch answers 404 for this order's details path.
			assertTrue(SSITestEnv.get("/order/details/" + order.getPrimaryKey()).startsWith("404"), "nothing sent to Elasticsearch");

			StatusResultDoc status = IndexManager.getInstance().indexStatus("Order");
			assertEquals(0, status.getNumberOfDocs());
			YFCElement found = YFCDocument.getDocumentFor(YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "searchIndex",
					YFCDocument.getDocumentFor("<Index IndexName=\"Order\" OrganizationCode=\"E1\"><Input><Order OrderNo=\"O1\"/></Input></Index>")
							.getDocument())).getDocumentElement();
			// The search reports 0 hits, no Output element, and the engine's own "Returning
			// nothing" line.
			assertEquals("0", found.getAttribute("TotalHits"));
			assertNull(found.getChildElement("Output"));
			assertTrue(out.toString().contains("Returning nothing"));
		} finally {
			System.setOut(stdout);
			ctx.close();
		}
	}
}
