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
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Edge order sync: the edge builds the create and cancel messages, the enterprise creates the order and marks it synched.
 */
class YSCEdgeDeploymentManagerTest {

	static final List<String> calls = new ArrayList<String>();

	/**
	 * The order module's APIs, answering for order EDO1 (header EDOH1, line EDOL1).
	 */
	public static class OrderModule {
		public Document getOrderAuditList(YFSEnvironment env, Document in) {
			return YFCDocument.getDocumentFor("<OrderAuditList TotalNumberOfRecords=\"1\"><OrderAudit OrderAuditKey=\"EDA1\" Reason=\"Price\" Modifyts=\"x\">"
					+ "<OrderAuditLevels><OrderAuditLevel><OrderLine OrderLineKey=\"EDOL1\" OrderedQty=\"2\"/></OrderAuditLevel></OrderAuditLevels></OrderAudit></OrderAuditList>").getDocument();
		}

		public Document getOrderDetails(YFSEnvironment env, Document in) {
			return YFCDocument.getDocumentFor("<Order OrderHeaderKey=\"EDOH1\" OrderNo=\"EDO1\" DocumentType=\"0001\" EnterpriseCode=\"EDE1\" OrderPurpose=\"SALE\">"
					+ "<OrderLines><OrderLine OrderLineKey=\"EDOL1\" PrimeLineNo=\"1\" SubLineNo=\"1\" DeliveryMethod=\"PICK\"/></OrderLines>"
					+ "<NonApprovalTransactionViolationList><TransactionViolation ValidationID=\"V1\" Domain=\"ORDER\" OrganizationCode=\"EDE1\" Status=\"1100\"><TransactionInfo OrderHeaderKey=\"EDOH1\"/>"
					+ "<TransactionViolationReferenceList><TransactionViolationReference ReferenceName=\"OrderLineKey\" ReferenceValue=\"EDOL1\"/></TransactionViolationReferenceList>"
					+ "</TransactionViolation></NonApprovalTransactionViolationList></Order>").getDocument();
		}

		public Document createOrder(YFSEnvironment env, Document in) {
			calls.add("createOrder " + YFCDocument.getDocumentFor(in).getDocumentElement().getAttribute("OrderNo"));
			return YFCDocument.getDocumentFor("<Order OrderHeaderKey=\"EDOH1\"/>").getDocument();
		}

		public Document changeOrderStatus(YFSEnvironment env, Document in) {
			YFCElement e = YFCDocument.getDocumentFor(in).getDocumentElement();
			calls.add("changeOrderStatus " + e.getAttribute("TransactionId") + " " + e.getAttribute("BaseDropStatus"));
			return in;
		}
	}

	@Test
	void edgeToEnterprise() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_VALIDATION (VALIDATION_KEY, ORGANIZATION_CODE, VALIDATION_ID, DOMAIN) VALUES ('EDV1', 'EDE1', 'V1', 'ORDER')");
		System.setProperty("yfs.edgedeployment.id", "EDGE7");
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFCDocument in = YFCDocument.getDocumentFor("<Order OrderHeaderKey=\"EDOH1\" OrderNo=\"EDO1\" DocumentType=\"0001\" EnterpriseCode=\"EDE1\">"
					+ "<OrderLines><OrderLine OrderLineKey=\"EDOL1\" PrimeLineNo=\"1\" SubLineNo=\"1\"/></OrderLines></Order>");
			YFCElement msg = YFCDocument.getDocumentFor(api.invoke(ctx, "createOrderXMLEdge", in.getDocument())).getDocumentElement();
			assertEquals("OrderCreation", msg.getAttribute("EdgeProcessOnEnterprise"));
			assertFalse(msg.getString().contains("EDOH1") || msg.getString().contains("OrderLineKey="), msg.getString());
			assertEquals("EDGE7", msg.getChildElement("OrderTags").getChildElement("OrderTag").getAttribute("TagId"));
			YFCElement audit = msg.getChildElement("OrderAudits").getChildElement("OrderAudit");
			assertNull(audit.getAttribute("OrderAuditKey"));
			assertEquals("EDOL1", audit.getElementsByTagName("OrderLine").iterator().next().getAttribute("TransactionalLineId"));
			YFCElement ref = msg.getChildElement("RecordViolationsInput").getElementsByTagName("TransactionViolationReference").iterator().next();
			assertEquals("1 : 1", ref.getAttribute("ReferenceIdentifier"));
			assertEquals("PICK", msg.getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("DeliveryMethod"));

			YFCElement cancel = YFCDocument.getDocumentFor(api.invoke(ctx, "cancelOrderXMLEdge",
					YFCDocument.getDocumentFor("<Order OrderHeaderKey=\"EDOH1\"/>").getDocument())).getDocumentElement();
			assertEquals("CANCEL|PostVoid|EDO1|EDE1", cancel.getAttribute("Action") + "|" + cancel.getAttribute("EdgeProcessOnEnterprise") + "|"
					+ cancel.getAttribute("OrderNo") + "|" + cancel.getAttribute("EnterpriseCode"));

			// The enterprise receives the create message: order created, violations recorded against its own line key.
			YFCElement done = YFCDocument.getDocumentFor(api.invoke(ctx, "processCreateOrder", msg.getOwnerDocument().getDocument())).getDocumentElement();
			assertEquals("EDGE7", done.getAttribute("EdgeDeploymentID"));
			api.invoke(ctx, "markOrderSynched", done.getOwnerDocument().getDocument());
			assertEquals("[createOrder EDO1, changeOrderStatus SYNCH.0001.ex 1100.100]", calls.toString());
			assertEquals("[EDOH1 1100 EDOL1]", TestDB.column(ctx, "SELECT I.ORDER_HEADER_KEY || ' ' || V.STATUS || ' ' || R.REFERENCE_VALUE FROM YFS_TRANSACTION_INFO I, "
					+ "YFS_TRANSACTION_VIOLATION V, YFS_TRANSACTION_VIOLATION_REFERENCE R WHERE V.TRANSACTION_INFO_KEY = I.TRANSACTION_INFO_KEY "
					+ "AND R.TRANSACTION_VIOLATION_KEY = V.TRANSACTION_VIOLATION_KEY").toString());
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
