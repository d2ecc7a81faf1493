/*
 * Takes a saved query through create, list and delete on the YSCPMasterData backend, using one
 * context for every step. Each change is committed before the YFS_QUERY table is queried directly
 * through TestDB.column.
 */
package com.pelmevel.ycp.ui.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.Test;

import java.util.List;

class YSCPMasterDataTest {

	@Test
	void savedQueryIsCreatedListedReadAndDeleted() throws Exception {
		TestDB.init();
		YCPContext ctx = new YCPContext("test", "test");
		// as the UI backend framework does: a backend per request, given the request's context
		YSCPMasterData backend = new YSCPMasterData();
		backend.setContext(ctx);

		YFCDocument details = backend.createQuery(YFCDocument.getDocumentFor(
				"<Query QueryName=\"Q1\" QueryType=\"MQ_ORDER\" OrganizationCode=\"MQE1\"><QueryInput><Order Status=\"1100\"/></QueryInput></Query>"));
		ctx.commit();
		// The key is generated on create and used by both later steps to find the same row.
		String key = details.getDocumentElement().getAttribute("QueryKey");
		assertEquals("1100", details.getDocumentElement().getChildElement("QueryInput").getChildElement("Order").getAttribute("Status"));
		assertEquals(List.of("Q1"), TestDB.column(ctx, "SELECT QUERY_NAME FROM YFS_QUERY WHERE QUERY_KEY = '" + key + "'"));

		// Lists by query type and calling organization; the first Query child must be the one just
		// created.
		YFCElement list = backend.getQueryInputXML(YFCDocument.getDocumentFor(
				"<Query QueryType=\"MQ_ORDER\" CallingOrganizationCode=\"MQE1\"/>")).getDocumentElement();
		assertEquals(key, list.getChildElement("Query").getAttribute("QueryKey"));

		backend.deleteQuery(ctx, key);
		ctx.commit();
		// An empty result shows that the row with this key was removed.
		assertEquals(List.of(), TestDB.column(ctx, "SELECT QUERY_NAME FROM YFS_QUERY WHERE QUERY_KEY = '" + key + "'"));
		ctx.close();
	}
}
