/*
 * Plays both sides of edge order sync in one test. An edge context creates an order, builds its
 * create and cancel messages, and is then rolled back. A second context on the enterprise side
 * replays those messages. The two message elements are the only things carried from one context to
 * the other, so the enterprise has to rebuild the order without the edge's keys. The edge ID comes
 * from the system property yfs.edgedeployment.id, which is set before any message is built.
 */
package com.pelmevel.ysc.business.edgedeployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Edge order sync through the order APIs by name: the edge builds the create and cancel messages of its order,
 * the enterprise creates the order, marks it synched and cancels it.
 */
class YSCEdgeDeploymentManagerTest {

	@Test
	void edgeToEnterprise() throws Exception {
		TestDB.init();
		// Seeds validation V1, which the violation added to the create message names by ID, domain
		// and organization.
		TestDB.sql("INSERT INTO YFS_VALIDATION (VALIDATION_KEY, ORGANIZATION_CODE, VALIDATION_ID, DOMAIN) VALUES ('EDV1', 'EDE1', 'V1', 'ORDER')");
		// Set before the edge builds its message, because the message's order tag carries this ID.
		System.setProperty("yfs.edgedeployment.id", "EDGE7");
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		// The edge: an order with two lines and an audit of its first line, rolled back once its messages are built.
		YCPContext edge = new YCPContext("test", "test");
		YFCElement msg;
		YFCElement cancel;
		try {
			// Only the first line has a DeliveryMethod; the second line is expected to come
			// through with it empty.
			Document order = api.invoke(edge, "createOrder", YFCDocument.getDocumentFor("<Order OrderHeaderKey=\"EDOH1\" OrderNo=\"EDO1\" DocumentType=\"0001\" EnterpriseCode=\"EDE1\"><OrderLines>"
					+ "<OrderLine OrderLineKey=\"EDOL1\" PrimeLineNo=\"1\" SubLineNo=\"1\" ItemID=\"IA\" OrderedQty=\"2\" DeliveryMethod=\"PICK\"/>"
					+ "<OrderLine OrderLineKey=\"EDOL2\" PrimeLineNo=\"2\" SubLineNo=\"1\" ItemID=\"IB\" OrderedQty=\"3\"/></OrderLines></Order>").getDocument());
			// The audit is written with plain SQL on the edge context's own connection, and
			// createOrderXMLEdge then includes it in the message.
			try (Statement st = edge.getConnection().createStatement()) {
				st.execute("INSERT INTO YFS_ORDER_AUDIT (ORDER_AUDIT_KEY, ORDER_HEADER_KEY, REASON_CODE) VALUES ('EDA1', 'EDOH1', 'Price')");
				st.execute("INSERT INTO YFS_ORDER_AUDIT_LEVEL (ORDER_AUDIT_LEVEL_KEY, ORDER_AUDIT_KEY, ORDER_LINE_KEY) VALUES ('EDAL1', 'EDA1', 'EDOL1')");
			}
			msg = YFCDocument.getDocumentFor(api.invoke(edge, "createOrderXMLEdge", order)).getDocumentElement();
			assertEquals("OrderCreation", msg.getAttribute("EdgeProcessOnEnterprise"));
			// The message carries neither the edge header key nor any line key, so the enterprise
			// assigns its own.
			assertFalse(msg.getString().contains("EDOH1") || msg.getString().contains("OrderLineKey="), msg.getString());
			assertEquals("EDGE7", msg.getChildElement("OrderTags").getChildElement("OrderTag").getAttribute("TagId"));
			YFCElement audit = msg.getChildElement("OrderAudits").getChildElement("OrderAudit");
			// The audit loses its key too, and its line is named by TransactionalLineId, which
			// holds the edge line key EDOL1.
			assertNull(audit.getAttribute("OrderAuditKey"));
			assertEquals("EDOL1", audit.getElementsByTagName("OrderLine").iterator().next().getAttribute("TransactionalLineId"));
			String lines = "";
			for (YFCElement line : msg.getChildElement("OrderLines").getChildren("OrderLine")) {
				lines += line.getAttribute("ItemID") + " " + line.getAttribute("DeliveryMethod") + ";";
			}
			// Line order is kept, and the missing delivery method shows as an empty string, hence
			// the space after IB.
			assertEquals("IA PICK;IB ;", lines);

			// The cancel message is built from the header key alone, yet it is expected to carry
			// the order number and enterprise in place of that key.
			cancel = YFCDocument.getDocumentFor(api.invoke(edge, "cancelOrderXMLEdge",
					YFCDocument.getDocumentFor("<Order OrderHeaderKey=\"EDOH1\"/>").getDocument())).getDocumentElement();
			assertEquals("CANCEL|PostVoid|EDO1|EDE1", cancel.getAttribute("Action") + "|" + cancel.getAttribute("EdgeProcessOnEnterprise") + "|"
					+ cancel.getAttribute("OrderNo") + "|" + cancel.getAttribute("EnterpriseCode"));
		} finally {
			// Rolling back removes the edge order, so the enterprise side can rebuild it only from
			// msg and cancel.
			edge.rollback();
			edge.close();
		}

		// The enterprise receives the create message, with a violation the edge recorded on its first line.
		YCPContext ctx = new YCPContext("test", "test");
		try {
			// The violation references edge key EDOL1. The later query expects it stored against
			// the enterprise's new key for line IA.
			msg.getChildElement("RecordViolationsInput").importNode(YFCDocument.getDocumentFor("<Validation ValidationID=\"V1\" Domain=\"ORDER\" OrganizationCode=\"EDE1\">"
					+ "<TransactionViolationList><TransactionViolation Status=\"1100\"><TransactionInfo/><TransactionViolationReferenceList><TransactionViolationReference "
					+ "ReferenceName=\"OrderLineKey\" ReferenceValue=\"EDOL1\" ReferenceIdentifier=\"1 : 1\"/></TransactionViolationReferenceList></TransactionViolation>"
					+ "</TransactionViolationList></Validation>").getDocumentElement());
			// The response carries the edge ID, and its document is later passed unchanged to
			// markOrderSynched.
			YFCElement done = YFCDocument.getDocumentFor(api.invoke(ctx, "processCreateOrder", msg.getOwnerDocument().getDocument())).getDocumentElement();
			assertEquals("EDGE7", done.getAttribute("EdgeDeploymentID"));
			// Excludes EDOH1, so only the order rebuilt by the enterprise is counted, sorted by
			// item.
			String statuses = "SELECT H.ORDER_NO || ' ' || L.ITEM_ID || ' ' || S.STATUS FROM YFS_ORDER_HEADER H, YFS_ORDER_LINE L, YFS_ORDER_RELEASE_STATUS S "
					+ "WHERE L.ORDER_HEADER_KEY = H.ORDER_HEADER_KEY AND S.ORDER_LINE_KEY = L.ORDER_LINE_KEY AND H.ORDER_HEADER_KEY <> 'EDOH1' ORDER BY L.ITEM_ID";
			assertEquals("[EDO1 IA 1100, EDO1 IB 1100]", TestDB.column(ctx, statuses).toString());
			// The violation is recorded against the enterprise's own key of that line.
			assertEquals("[IA 1100]", TestDB.column(ctx, "SELECT L.ITEM_ID || ' ' || V.STATUS FROM YFS_TRANSACTION_INFO I, YFS_TRANSACTION_VIOLATION V, "
					+ "YFS_TRANSACTION_VIOLATION_REFERENCE R, YFS_ORDER_LINE L WHERE V.TRANSACTION_INFO_KEY = I.TRANSACTION_INFO_KEY "
					+ "AND R.TRANSACTION_VIOLATION_KEY = V.TRANSACTION_VIOLATION_KEY AND R.REFERENCE_VALUE = L.ORDER_LINE_KEY AND I.ORDER_HEADER_KEY = L.ORDER_HEADER_KEY").toString());

			// Marking the order synched moves both lines from 1100 to 1100.100.
			api.invoke(ctx, "markOrderSynched", done.getOwnerDocument().getDocument());
			assertEquals("[EDO1 IA 1100.100, EDO1 IB 1100.100]", TestDB.column(ctx, statuses).toString());
			// The cancel message goes through the same processCreateOrder API as the create
			// message, and both lines end at 9000.
			api.invoke(ctx, "processCreateOrder", cancel.getOwnerDocument().getDocument());
			assertEquals("[EDO1 IA 9000, EDO1 IB 9000]", TestDB.column(ctx, statuses).toString());
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
