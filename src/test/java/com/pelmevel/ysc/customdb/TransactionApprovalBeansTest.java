/*
 * Seeds a small approval graph in the database: one validation with an OrderLineKey reference, a
 * rule on it, and a transaction with two violations that carry the reference values L1 and L2. It
 * also seeds four approvers, three in group G1 and one in G2, and five approval statuses. A single
 * context then loads the beans through their DB homes and checks four things: how predecessor
 * statuses are resolved, what the audit XML lists, how an approver's reference XML is filtered by
 * violation, and how a violation reference is linked back to its validation reference. The finally
 * block rolls back and closes the context even when an assertion fails.
 */
package com.pelmevel.ysc.customdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelmevel.shared.dbclasses.YFS_Transaction_Approval_StatusDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_ApproverDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_Violation_ReferenceDBHome;
import com.pelmevel.shared.dbi.YFS_Transaction_Approval_Status;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The approval beans of the violation module, read through their DB homes.
 */
class TransactionApprovalBeansTest {

	/**
	 * Copies the direct children of the root element into a list so the assertions can take its
	 * size and index into it.
	 */
	private static List<YFCElement> children(YFCDocument doc) {
		List<YFCElement> l = new ArrayList<YFCElement>();
		for (YFCElement e : doc.getDocumentElement().getChildren()) {
			l.add(e);
		}
		return l;
	}

	@Test
	void predecessorsAuditAndReferences() throws Exception {
		TestDB.init();
		// Only FVALTV1 is tied to the rule FVALOAR1. FVALS1 to FVALS3 are sequences 1 to 3 of
		// FVALTV1 with G1 approvers, FVALS4 is another sequence 2 of FVALTV1 with the G2 approver,
		// and FVALS5 is sequence 1 of FVALTV2 with FVALTA3.
		TestDB.sql("INSERT INTO YFS_VALIDATION (VALIDATION_KEY, ORGANIZATION_CODE, VALIDATION_ID) VALUES ('FVALV1', 'FVALORG', 'FVALV1')",
				"INSERT INTO YFS_VALIDATION_REFERENCE (VALIDATION_REFERENCE_KEY, VALIDATION_KEY, REFERENCE_NAME) VALUES ('FVALVR1', 'FVALV1', 'OrderLineKey')",
				"INSERT INTO YFS_ORDER_APPROVAL_RULE (ORDER_APPROVAL_RULE_KEY, ORGANIZATION_CODE, VALIDATION_KEY) VALUES ('FVALOAR1', 'FVALORG', 'FVALV1')",
				"INSERT INTO YFS_TRANSACTION_INFO (TRANSACTION_INFO_KEY, ORGANIZATION_CODE) VALUES ('FVALTI1', 'FVALORG')",
				"INSERT INTO YFS_TRANSACTION_VIOLATION (TRANSACTION_VIOLATION_KEY, TRANSACTION_INFO_KEY, ORDER_APPROVAL_RULE_KEY) VALUES ('FVALTV1', 'FVALTI1', 'FVALOAR1')",
				"INSERT INTO YFS_TRANSACTION_VIOLATION (TRANSACTION_VIOLATION_KEY, TRANSACTION_INFO_KEY) VALUES ('FVALTV2', 'FVALTI1')",
				"INSERT INTO YFS_TRANSACTION_VIOLATION_REFERENCE (TRANSACTION_VIOLATION_REFERENCE_KEY, TRANSACTION_VIOLATION_KEY, REFERENCE_NAME, REFERENCE_VALUE) VALUES ('FVALTVR1', 'FVALTV1', 'OrderLineKey', 'L1')",
				"INSERT INTO YFS_TRANSACTION_VIOLATION_REFERENCE (TRANSACTION_VIOLATION_REFERENCE_KEY, TRANSACTION_VIOLATION_KEY, REFERENCE_NAME, REFERENCE_VALUE) VALUES ('FVALTVR2', 'FVALTV2', 'OrderLineKey', 'L2')",
				"INSERT INTO YFS_TRANSACTION_APPROVER (TRANSACTION_APPROVER_KEY, TRANSACTION_INFO_KEY, APPROVER_GROUP_KEY, STATUS) VALUES ('FVALTA1', 'FVALTI1', 'G1', 'PENDING')",
				"INSERT INTO YFS_TRANSACTION_APPROVER (TRANSACTION_APPROVER_KEY, TRANSACTION_INFO_KEY, APPROVER_GROUP_KEY, STATUS) VALUES ('FVALTA2', 'FVALTI1', 'G1', 'PENDING')",
				"INSERT INTO YFS_TRANSACTION_APPROVER (TRANSACTION_APPROVER_KEY, TRANSACTION_INFO_KEY, APPROVER_GROUP_KEY, STATUS) VALUES ('FVALTA3', 'FVALTI1', 'G1', 'PENDING')",
				"INSERT INTO YFS_TRANSACTION_APPROVER (TRANSACTION_APPROVER_KEY, TRANSACTION_INFO_KEY, APPROVER_GROUP_KEY, STATUS) VALUES ('FVALTA4', 'FVALTI1', 'G2', 'PENDING')",
				"INSERT INTO YFS_TRANSACTION_APPROVAL_STATUS (TRANSACTION_APPROVAL_STATUS_KEY, TRANSACTION_VIOLATION_KEY, TRANSACTION_APPROVER_KEY, APPROVER_SEQUENCE) VALUES ('FVALS1', 'FVALTV1', 'FVALTA1', 1)",
				"INSERT INTO YFS_TRANSACTION_APPROVAL_STATUS (TRANSACTION_APPROVAL_STATUS_KEY, TRANSACTION_VIOLATION_KEY, TRANSACTION_APPROVER_KEY, APPROVER_SEQUENCE) VALUES ('FVALS2', 'FVALTV1', 'FVALTA2', 2)",
				"INSERT INTO YFS_TRANSACTION_APPROVAL_STATUS (TRANSACTION_APPROVAL_STATUS_KEY, TRANSACTION_VIOLATION_KEY, TRANSACTION_APPROVER_KEY, APPROVER_SEQUENCE, PREVIOUS_APPROVER_SEQUENCE) VALUES ('FVALS3', 'FVALTV1', 'FVALTA3', 3, 'S1,C2')",
				"INSERT INTO YFS_TRANSACTION_APPROVAL_STATUS (TRANSACTION_APPROVAL_STATUS_KEY, TRANSACTION_VIOLATION_KEY, TRANSACTION_APPROVER_KEY, APPROVER_SEQUENCE) VALUES ('FVALS4', 'FVALTV1', 'FVALTA4', 2)",
				"INSERT INTO YFS_TRANSACTION_APPROVAL_STATUS (TRANSACTION_APPROVAL_STATUS_KEY, TRANSACTION_VIOLATION_KEY, TRANSACTION_APPROVER_KEY, APPROVER_SEQUENCE) VALUES ('FVALS5', 'FVALTV2', 'FVALTA3', 1)");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFS_Transaction_Approval_StatusImpl status = (YFS_Transaction_Approval_StatusImpl) YFS_Transaction_Approval_StatusDBHome
					.getInstance().selectWithPK(ctx, "FVALS3");
			// "S1,C2": sequences 1 and 2 of the same violation and approver group, not G2's sequence 2
			List<String> keys = new ArrayList<String>();
			for (YFS_Transaction_Approval_Status s : status.getPredecessorApprovalStatuses()) {
				keys.add(s.getTransaction_Approval_Status_Key());
			}
			// Sorting makes the check independent of the order in which predecessors come back.
			Collections.sort(keys);
			assertEquals("[FVALS1, FVALS2]", keys.toString());

			// the audit of the status lists its changed approver after it; an unchanged approver adds nothing
			status.setAttrForXMLName("ApprovalStatus", "APPROVED");
			YFCDocument doc = YFCDocument.createDocument("Audits");
			// Only the status itself has changed here, so a single audit element is expected under
			// Audits.
			status.getAuditXML(doc.getDocumentElement(), "APPROVAL");
			assertEquals(1, children(doc).size());
			// The approver is reached through the status and changed from PENDING to APPROVED, so
			// the second audit is expected to add it as a second element after the status.
			status.getTransaction_Approver().setAttrForXMLName("Status", "APPROVED");
			doc = YFCDocument.createDocument("Audits");
			status.getAuditXML(doc.getDocumentElement(), "APPROVAL");
			List<YFCElement> details = children(doc);
			assertEquals("YFS_TRANSACTION_APPROVER", details.get(1).getAttribute("TableName"));
			YFCElement attr = details.get(1).getChildElement("Attributes").getChildElement("Attribute");
			assertEquals("Status PENDING APPROVED", attr.getAttribute("Name") + " " + attr.getAttribute("OldValue") + " " + attr.getAttribute("NewValue"));

			// an approver's XML for references holds only the statuses whose violation applies
			YFS_Transaction_ApproverImpl approver = (YFS_Transaction_ApproverImpl) YFS_Transaction_ApproverDBHome.getInstance()
					.selectWithPK(ctx, "FVALTA3");
			YFCElement template = YFCDocument.parse("<TransactionApprover TransactionApproverKey=''><TransactionApprovalStatusList>"
					+ "<TransactionApprovalStatus TransactionApprovalStatusKey=''/></TransactionApprovalStatusList></TransactionApprover>").getDocumentElement();
			// FVALTA3 has FVALS3, whose violation FVALTV1 holds L1, and FVALS5, whose violation
			// FVALTV2 holds L2. With OrderLineKey L2, only FVALS5 is expected in the nested list
			// the template asks for.
			YFCElement out = approver.getXMLForReference(YFCDocument.createDocument("X"), template, "TransactionApprover", Map.of("OrderLineKey", "L2"));
			assertEquals("FVALS5", out.getChildElement("TransactionApprovalStatusList").getChildElement("TransactionApprovalStatus")
					.getAttribute("TransactionApprovalStatusKey"));
			// No violation reference holds L9, and in that case the result is expected to be null
			// rather than an empty element.
			assertNull(approver.getXMLForReference(YFCDocument.createDocument("X"), template, "TransactionApprover", Map.of("OrderLineKey", "L9")));

			// a violation reference finds its validation reference through rule and validation
			YFS_Transaction_Violation_ReferenceImpl ref = (YFS_Transaction_Violation_ReferenceImpl) YFS_Transaction_Violation_ReferenceDBHome
					.getInstance().selectWithPK(ctx, "FVALTVR1");
			// The link runs from FVALTVR1 to violation FVALTV1, then rule FVALOAR1, then
			// validation FVALV1, and ends at FVALVR1, which has the same reference name,
			// OrderLineKey.
			assertEquals("FVALVR1", ref.getValidationReference().getValidation_Reference_Key());
			// A bean read from the database and passed no template is expected to report Operation
			// Modify.
			assertEquals("Modify", ref.getXML(YFCDocument.createDocument("X"), null, "Ref").getAttribute("Operation"));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
