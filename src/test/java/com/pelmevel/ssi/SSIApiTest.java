/*
 * Exercises the SSI APIs getIndexStatus, markIndexAvailability and searchIndex through the local
 * API, together with the two colony searchers. Setup seeds one YFS_INDEX_STATUS row for Order with
 * both flags Y, then inserts and submits two orders, O1 and O2 of enterprise E1, under colony C1.
 * It commits and waits until the test Elasticsearch reports two hits. Each test gets a fresh
 * context that is committed and closed afterwards, so API changes made by one test stay in the
 * database for the tests after it.
 */
package com.pelmevel.ssi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.ssi.core.indexer.IndexingHelper;
import com.pelmevel.ssi.core.searcher.ColonySearcher;
import com.pelmevel.ssi.core.searcher.IndexSearcher;
import com.pelmevel.testutil.SSITestEnv;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

class SSIApiTest {

	YCPContext ctx;

	@BeforeAll
	static void start() throws Exception {
		SSITestEnv.start(true, "INSERT INTO YFS_INDEX_STATUS (INDEX_STATUS_KEY, INDEX_NAME, INDEX_WORKING, SEARCH_WORKING) VALUES ('IS1', 'Order', 'Y', 'Y')");
		YCPContext ctx = new YCPContext("test", "test");
		// The ColonyId fact is set before the orders are inserted and indexed; the colony test
		// later expects C1 for E1.
		ctx.getPoolResolver().addFact("ColonyId", "C1");
		for (String no : new String[] { "O1", "O2" }) {
			YFS_Order_Header order = YFS_Order_HeaderDBHome.getInstance().newEntityInstance(ctx);
			order.readXML(YFCDocument.getDocumentFor("<Order OrderNo=\"" + no + "\" EnterpriseCode=\"E1\"/>").getDocumentElement());
			order.insert();
			IndexingHelper.submitForIndexing(ctx, order);
		}
		ctx.commit();
		ctx.close();
		// The loop polls the _search response up to 50 times at 100 ms until it shows both orders.
		// If they never appear it ends quietly, and the tests then fail on their counts.
		for (int i = 0; i < 50 && !SSITestEnv.get("/order/_search").contains("\"total\":2"); i++) {
			Thread.sleep(100);
		}
	}

	@BeforeEach
	void open() {
		ctx = new YCPContext("test", "test");
	}

	@AfterEach
	void close() throws Exception {
		// The commit keeps what the API wrote. markIndexAvailability puts IndexWorking back to Y
		// before it ends, so getIndexStatus sees Y whichever test runs first.
		ctx.commit();
		ctx.close();
	}

	/**
	 * Invokes the named API with the test context and returns the output's root element; API
	 * errors surface as a thrown YFCException.
	 */
	YFCElement invoke(String api, String xml) throws Exception {
		return YFCDocument.getDocumentFor(YIFClientFactory.getInstance().getLocalApi().invoke(ctx, api,
				YFCDocument.getDocumentFor(xml).getDocument())).getDocumentElement();
	}

	@Test
	void getIndexStatus() throws Exception {
		YFCElement out = invoke("getIndexStatus", "<Index IndexName=\"Order\"/>");
		assertEquals("Index", out.getNodeName());
		assertEquals("Y", out.getAttribute("IndexWorking"));
		assertEquals("Y", out.getAttribute("SearchWorking"));
		// NumberOfDocs counts the two orders indexed in setup.
		assertEquals("2", out.getAttribute("NumberOfDocs"));

		// Without an IndexName the API fails with error YFS10364.
		YFCException e = assertThrows(YFCException.class, () -> invoke("getIndexStatus", "<Index/>"));
		assertEquals("YFS10364", e.getErrorCode());
	}

	@Test
	void markIndexAvailability() throws Exception {
		// Marking E1 in sync, here with a refresh, writes IN_SYNC Y for that index and enterprise.
		invoke("markIndexAvailability", "<Index IndexName=\"Order\" MarkInSyncForEnterprise=\"E1\" RefreshIndex=\"Y\"/>");
		assertEquals(List.of("Y"), TestDB.column(ctx, "SELECT IN_SYNC FROM YFS_INDEX_SYNC WHERE INDEX_NAME = 'Order' AND ENTERPRISE_CODE = 'E1'"));

		// Marking one enterprise both in sync and not in sync in the same call is rejected with
		// YCP0073.
		YFCException e = assertThrows(YFCException.class, () -> invoke("markIndexAvailability",
				"<Index IndexName=\"Order\" MarkInSyncForEnterprise=\"E1\" MarkNotInSyncForEnterprise=\"E1\"/>"));
		assertEquals("YCP0073", e.getErrorCode());

		// the index's one status row is modified, as getIndexStatus reads it
		invoke("markIndexAvailability", "<Index IndexName=\"Order\" IndexWorking=\"N\"/>");
		assertEquals("N", invoke("getIndexStatus", "<Index IndexName=\"Order\"/>").getAttribute("IndexWorking"));
		invoke("markIndexAvailability", "<Index IndexName=\"Order\" IndexWorking=\"Y\"/>");
		// One row is still there after two updates, so setting IndexWorking changes the seeded row
		// rather than adding one.
		assertEquals(List.of("1"), TestDB.column(ctx, "SELECT COUNT(*) FROM YFS_INDEX_STATUS WHERE INDEX_NAME = 'Order'"));
	}

	@Test
	void searchIndexWithEntityXML() throws Exception {
		// The entity XML input matches only O1, and its output is reloaded from the database,
		// which supplies EnterpriseCode.
		YFCElement out = invoke("searchIndex", "<Index IndexName=\"Order\" OrganizationCode=\"E1\"><Input><Order OrderNo=\"O1\"/></Input></Index>");
		assertEquals("1", out.getAttribute("TotalHits"));
		YFCElement list = out.getChildElement("Output").getChildElement("List");
		assertEquals("O1", list.getChildElement("Order").getAttribute("OrderNo"));
		assertEquals("E1", list.getChildElement("Order").getAttribute("EnterpriseCode"), "reloaded from the database");
	}

	@Test
	void searchIndexWithStructuredQuery() throws Exception {
		// A page size of 1 over 2 hits gives 2 pages. GetOutputFromIndex Y builds the output from
		// the index source, and a facet on EnterpriseCode is requested alongside.
		YFCElement out = invoke("searchIndex", "<Index IndexName=\"Order\" OrganizationCode=\"E1\" PageSize=\"1\" GetOutputFromIndex=\"Y\">"
				+ "<Queries><Query IndexFieldName=\"EnterpriseCode\" Value=\"E1\" Condition=\"MUST\"/></Queries>"
				+ "<Facets><Facet Name=\"Ent\" IndexFieldName=\"EnterpriseCode\"/></Facets></Index>");
		assertEquals("2", out.getAttribute("TotalHits"));
		assertEquals("2", out.getAttribute("TotalPages"));
		YFCElement order = out.getChildElement("Output").getChildElement("List").getChildElement("Order");
		assertTrue(order.getAttribute("OrderNo").startsWith("O"), "output from the index source");

		// a first query given as an expression is the query searched
		out = invoke("searchIndex", "<Index IndexName=\"Order\" OrganizationCode=\"E1\"><Queries>"
				+ "<Query Expression='{\"term\":{\"OrderNo\":\"O1\"}}' Value=\"O1\" Condition=\"MUST\"/></Queries></Index>");
		assertEquals("1", out.getAttribute("TotalHits"));
	}

	@Test
	void colonySearchersRouteByTheIndexedColony() throws Exception {
		// E1 is marked in sync before the lookups; both searchers then return the single colony C1
		// set during setup.
		invoke("markIndexAvailability", "<Index IndexName=\"Order\" MarkInSyncForEnterprise=\"E1\"/>");
		YFCDocument in = YFCDocument.getDocumentFor("<Order EnterpriseCode=\"E1\" OrderNo=\"O1\"/>");
		// List.copyOf turns each returned collection into a list, so it can be compared with a
		// one-element list.
		assertEquals(List.of("C1"), List.copyOf(new ColonySearcher().getColoniesForExecution(ctx, "Order", in)));
		assertEquals(List.of("C1"), List.copyOf(new IndexSearcher().getColoniesForExecution(ctx, "Order", in)));
		YFCDocument history = YFCDocument.getDocumentFor("<Order EnterpriseCode=\"E1\" ReadFromHistory=\"Y\"/>");
		// With ReadFromHistory Y the colony searcher answers DEFAULT instead of C1.
		assertEquals(List.of("DEFAULT"), List.copyOf(new ColonySearcher().getColoniesForExecution(ctx, "Order", history)), "index skipped, enterprise colonies");
	}
}
