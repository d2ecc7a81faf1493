/*
 * Prepares an order document for transfer away from an edge deployment, then replays that document
 * on the receiving side. On the edge, createOrderXMLEdge and cancelOrderXMLEdge do the
 * preparation. createOrderXMLEdge enriches the order with audits, grouped transaction violations,
 * return and exchange derivation data, promotions and search conditions, each fetched through
 * local getOrderDetails or getOrderAuditList calls. It then strips internal keys, tags the order
 * with the deployment ID and sets EdgeProcessOnEnterprise. On the receiving side,
 * processCreateOrder reads that marker and either creates the order and records its violations, or
 * passes the document to changeOrder. Several helpers swap the environment's getOrderDetails
 * template for their own call and put the previous one back afterward. Each enrichment step reads
 * OrderHeaderKey or OrderLineKey, so it must run before those keys are removed.
 */
package com.pelmevel.ysc.business.edgedeployment;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Declares no instance fields; the only shared member is the static log category, so every method
 * depends only on its arguments and the environment.
 */
public class YSCEdgeDeploymentManager {
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCEdgeDeploymentManager.class);
	/**
	 * Written by appendTagInfo as an OrderTag's TagType, and searched for by processCreateOrder to
	 * recover the deployment ID from the incoming order's tags.
	 */
	public static final String EDGE_ID_TAG_TYPE = "EdgeDeploymentID";
	/**
	 * Carries the branch processCreateOrder takes, "OrderCreation" or "PostVoid";
	 * processCreateOrder removes it from the order before any API receives the document.
	 */
	public static final String EDGE_PROCESS_ATTRIB = "EdgeProcessOnEnterprise";

	/**
	 * Returns null for an environment that is not a YFSContext; the context is what later goes to
	 * API invocations and prepareOrderMessage.
	 */
	private YFSContext getContext(YFSEnvironment env) {
		if (env instanceof YFSContext) {
			return (YFSContext) env;
		} else {
			return null;
		}
	}

	/**
	 * Edits inDoc in place and returns that same object, so the caller's document is the output.
	 * The steps run in a fixed order: fetch and merge extra data, strip the keys, then tag and
	 * mark the order.
	 */
	public Document createOrderXMLEdge(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("createOrderXMLEdge");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			// The wrapper is a view over the same DOM, so every edit made through oElem below also
			// appears in the returned inDoc.
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement oElem = inpDoc.getDocumentElement();

			// These run before the key removal below, because each one looks data up by
			// OrderHeaderKey or matches lines by OrderLineKey.
			massageOrderAudits(env, oElem);
			massageTransactionViolations(env, oElem);
			massageReturnExchangeOnEdge(env, oElem);
			massageMiscAttributes(env, oElem);

			// Removed at every depth, including inside the audits and violations just merged in;
			// receiving-side code rebuilds references from ReferenceIdentifier values rather than
			// from these keys.
			String[] attributes = { "OrderHeaderKey", "OrderLineKey",
					"OrderReleaseKey", "PaymentKey", "ChargeTransactionKey",
					"TransactionViolationReferenceKey", "TransactionViolationKey" };
			removeAttributeFromElemRecursive(oElem, attributes);
			// The tag carries the deployment ID, which processCreateOrder later echoes back in its
			// success message.
			appendTagInfo(oElem);
			oElem.setAttribute(EDGE_PROCESS_ATTRIB, "OrderCreation");

		} finally {
			cat.endTimer("createOrderXMLEdge");
		}
		return inDoc;
	}

	/**
	 * Fetches the order's audits only when the document has no OrderAudits child. In both cases it
	 * then removes user names, timestamps, keys and nested order, release and item snapshots from
	 * each audit.
	 */
	private void massageOrderAudits(YFSEnvironment env, YFCElement oElem) {
		YFCElement oOAsElem = oElem.getChildElement("OrderAudits");
		if (oOAsElem == null) {
			// The request holds only the OrderHeaderKey, so this runs only while that key is still
			// present on the order.
			YFCDocument msgDoc = prepareOrderAuditMessage(oElem);
			Document outDoc = null;
			try {
				outDoc = YIFClientFactory.getInstance().getLocalApi()
						.invoke(env, "getOrderAuditList", msgDoc.getDocument());
			} catch (Exception e) {
				throw new YFCException(e);
			}
			YFCDocument oOADoc = YFCDocument.getDocumentFor(outDoc);
			YFCElement oOAOrigElem = oOADoc.getDocumentElement();
			// The API's root is imported as an OrderAuditList child and renamed, so later code
			// only ever sees OrderAudits.
			oElem.importNode(oOAOrigElem);
			oElem.renameChildElement(oElem.getChildElement("OrderAuditList"),
					"OrderAudits");
			oOAsElem = oElem.getChildElement("OrderAudits");
			// Iterates over the attribute names of the fetched root but removes them from the
			// imported copy, so only the OrderAudit children and their content carry over.
			for (String attribute : oOAOrigElem.getAttributes().keySet()) {
				oOAsElem.removeAttribute(attribute);
			}
		}
		for (YFCElement oOAElem : oOAsElem.getChildren("OrderAudit")) {
			oOAElem.removeAttribute("CreateUserName");
			oOAElem.removeAttribute("ModifyUserName");
			oOAElem.removeAttribute("Modifyts");
			oOAElem.removeAttribute("OrderAuditKey");
			// The check guards removeChild, which is given the result of getChildElement and would
			// otherwise receive null.
			if (oOAElem.getChildElement("Order") != null)
				oOAElem.removeChild(oOAElem.getChildElement("Order"));
			YFCElement oOALsElem = oOAElem.getChildElement("OrderAuditLevels");
			if (oOALsElem == null)
				continue;
			for (YFCElement oOALElem : oOALsElem.getChildren("OrderAuditLevel")) {
				oOALElem.removeAttribute("ModificationLevelScreenName");
				if (oOALElem.getChildElement("OrderRelease") != null)
					oOALElem.removeChild(oOALElem
							.getChildElement("OrderRelease"));
				if (oOALElem.getChildElement("OrderLine") != null) {
					YFCElement oOLElem = oOALElem.getChildElement("OrderLine");
					oOLElem.removeAttribute("OrderedQty");
					// Keeps the line key under a different name, because
					// removeAttributeFromElemRecursive later strips OrderLineKey from every
					// element, including this one.
					oOLElem.setAttribute("TransactionalLineId",
							oOLElem.getAttribute("OrderLineKey"));
					if (oOLElem.getChildElement("Item") != null)
						oOLElem.removeChild(oOLElem.getChildElement("Item"));
				}
				if (oOALElem.getChildElement("ModificationTypes") != null) {
					for (YFCElement oOAMTElem : oOALElem.getChildElement(
							"ModificationTypes").getChildren("ModificationType")) {
						oOAMTElem.removeAttribute("ScreenName");
					}
				}
			}
		}

	}

	/**
	 * Builds a RecordViolationsInput child holding one Validation element per distinct
	 * ValidationID, Domain and OrganizationCode. Each Validation holds a TransactionViolationList
	 * of distinct violations, and approval violations also list their approvers. Each reference
	 * then gets a ReferenceIdentifier built from business attributes, which lets the receiving
	 * side find the new keys.
	 */
	private void massageTransactionViolations(YFSEnvironment env, YFCElement oElem) {
		// check for transaction violations

		Object origTemp = ((YFSEnvironment) env).getApiTemplate("getOrderDetails");
		// The template limits getOrderDetails output to order identity, non-approval violations
		// and the approver list with each approver's statuses and violations.
		String input = "<Order OrderNo=\"\" DocumentType=\"\" EnterpriseCode=\"\">"
				+ "<NonApprovalTransactionViolationList TotalNumberOfRecords=\"\"><TransactionViolation ApprovalRuleID=\"\" DocumentType=\"\" Domain=\"\" MessageCode=\"\" OrganizationCode=\"\" SequenceNumber=\"\" Status=\"\"  ValidationID=\"\">"
				+ "<TransactionViolationReferenceList TotalNumberOfRecords=\"\"><TransactionViolationReference ReferenceName=\"\" ReferenceValue=\"\" /></TransactionViolationReferenceList>"
				+ "<TransactionInfo OrderHeaderKey=\"\" OrderLineKey=\"\"/>"
				+ "</TransactionViolation></NonApprovalTransactionViolationList><TransactionApproverList TotalNumberOfRecords=\"\">"
				+ "<TransactionApprover ApproverUserGroupID=\"\" ApproverUserTeam=\"\" DelegateUserID=\"\" TransactionApproverKey=\"\" UserID=\"\" ApproverSequence=\"\" IsMandatory=\"\" ApproverGroupKey=\"\" >"
				+ "<TransactionApprovalStatusList TotalNumberOfRecords=\"\">"
				+ "<TransactionApprovalStatus ApproverComments=\"\" ApproverSequence=\"\" ApproverUserID=\"\" IsMandatory=\"\" PreviousApproverSequence=\"\" Status=\"\" TransactionApprovalStatusKey=\"\">"
				+ "<TransactionViolation ApprovalRuleID=\"\" DocumentType=\"\" Domain=\"\" MessageCode=\"\" OrganizationCode=\"\" SequenceNumber=\"\" Status=\"\"  ValidationID=\"\">"
				+ "<TransactionViolationReferenceList TotalNumberOfRecords=\"\"><TransactionViolationReference ReferenceName=\"\" ReferenceValue=\"\" /></TransactionViolationReferenceList>"
				+ "<TransactionInfo OrderHeaderKey=\"\" OrderLineKey=\"\"/>"
				+ "</TransactionViolation>" + "</TransactionApprovalStatus>"
				+ "</TransactionApprovalStatusList></TransactionApprover></TransactionApproverList></Order>";
		YFCDocument tempDoc = YFCDocument.getDocumentFor(input);

		((YFSEnvironment) env).setApiTemplate("getOrderDetails",
				tempDoc.getDocument());
		// The request carries only the OrderHeaderKey of the incoming order.
		YFCDocument msgDoc = getOrderDetailsInput(oElem);
		Document outDoc = null;
		try {
			outDoc = YIFClientFactory.getInstance().getLocalApi()
					.invoke(env, "getOrderDetails", msgDoc.getDocument());
		} catch (Exception e) {
			throw new YFCException(e);
		}
		((YFSEnvironment) env).setApiTemplate("getOrderDetails",
				(Document) origTemp);
		YFCDocument oDoc = YFCDocument.getDocumentFor(outDoc);
		YFCElement elem = oDoc.getDocumentElement();

		// Transaction Violations Needs to be maintained according to the
		// approval Rules
		Map<String, YFCElement> keyValiMap = new HashMap<String, YFCElement>();

		// Transaction Approver Behavior
		YFCElement oTApprList = elem.getChildElement("TransactionApproverList");
		YFCElement oNonTApprList = elem
				.getChildElement("NonApprovalTransactionViolationList");

		if (!YFCCommon.isVoid(oTApprList)) {
			// Each child is one approver; getElementsByTagName then reaches the violations nested
			// under that approver's approval statuses.
			for (Iterator<YFCElement> iter = oTApprList.getChildren()
					.iterator(); iter.hasNext();) {
				YFCElement transApprverElem = iter.next();

				// getting transaction violation types
				YFCNodeList<YFCElement> tvList = transApprverElem
						.getElementsByTagName("TransactionViolation");
				for (Iterator<YFCElement> it = tvList.iterator(); it.hasNext();) {

					YFCElement tv = it.next();
					String key = tv.getAttribute("ValidationID") + ":"
							+ tv.getAttribute("Domain") + ":"
							+ tv.getAttribute("OrganizationCode");
					if (YFCCommon.equals(tv.getAttribute("Status"), "9000", true))
						continue;// skip violations in status 9000
					YFCElement valiElem = keyValiMap.get(key);
					if (YFCCommon.isVoid(valiElem)) {
						// Each Validation is created in its own document, which is why it is
						// imported into the order's document before being appended further down.
						YFCDocument doc = YFCDocument.createDocument("Validation");
						valiElem = doc.getDocumentElement();
						valiElem.setAttribute("ValidationID",
								tv.getAttribute("ValidationID"));
						valiElem.setAttribute("Domain", tv.getAttribute("Domain"));
						valiElem.setAttribute("OrganizationCode",
								tv.getAttribute("OrganizationCode"));
						valiElem.setAttribute("DocumentType",
								oElem.getAttribute("DocumentType"));
						keyValiMap.put(key, valiElem);
					}
					// Returns either the violation already stored under this key or a fresh copy.
					// A violation shared by two approvers therefore ends up with two
					// TransactionApprover children.
					YFCElement tvElem = getTVElement(key, keyValiMap, tv);
					YFCElement taListElem = tvElem.getChildElement("TransactionApproverList", true);
					YFCElement newTAElem = taListElem.createChild("TransactionApprover");
					// All of the approver's attributes are copied first; the four set below then
					// override them with values taken from the approval status that encloses this
					// violation.
					newTAElem.setAttributes(transApprverElem.getAttributes());
					YFCElement apprStatusElem = tv.getParentElement();
					if (!YFCCommon.isVoid(apprStatusElem)) {
						newTAElem.setAttribute("ApproverSequence", apprStatusElem.getAttribute("ApproverSequence"));
						newTAElem.setAttribute("IsMandatory", apprStatusElem.getAttribute("IsMandatory"));
						newTAElem.setAttribute("PreviousApproverSequence", apprStatusElem.getAttribute("PreviousApproverSequence"));
						newTAElem.setAttribute("UserID", apprStatusElem.getAttribute("ApproverUserID"));
					}
				}
			}// end of Transaction Approver Loop
		}// end of if (!YFCCommon.isVoid(oTApprList))

		// Non-approval violations reuse the same map, so a violation that the approver loop
		// already stored is matched rather than added twice, and it gets no approver.
		if (!YFCCommon.isVoid(oNonTApprList)) {
			for (Iterator<YFCElement> iter = oNonTApprList.getChildren()
					.iterator(); iter.hasNext();) {
				YFCElement nonApprtvElem = iter.next();
				String key = nonApprtvElem.getAttribute("ValidationID") + ":"
						+ nonApprtvElem.getAttribute("Domain") + ":"
						+ nonApprtvElem.getAttribute("OrganizationCode");
				YFCElement valiElem = keyValiMap.get(key);
				if (YFCCommon.isVoid(valiElem)) {
					YFCDocument doc = YFCDocument
							.createDocument("Validation");
					valiElem = doc.getDocumentElement();
					valiElem.setAttribute("ValidationID", nonApprtvElem.getAttribute("ValidationID"));
					valiElem.setAttribute("Domain", nonApprtvElem.getAttribute("Domain"));
					valiElem.setAttribute("OrganizationCode", nonApprtvElem.getAttribute("OrganizationCode"));
					valiElem.setAttribute("DocumentType", oElem.getAttribute("DocumentType"));
					keyValiMap.put(key, valiElem);
				}
				getTVElement(key, keyValiMap, nonApprtvElem);
			}// end of Non Transaction Approver Loop
		}// end of if (!YFCCommon.isVoid(oNonTApprList))

		// Create RecordViolationsInput element
		YFCElement recViolsInpElem = oElem.getChildElement("RecordViolationsInput", true);
		if (!YFCCommon.isVoid(keyValiMap) && keyValiMap.size() > 0) {
			for (Iterator<YFCElement> iter = keyValiMap.values().iterator(); iter
					.hasNext();) {
				YFCElement valiElem = iter.next();
				// Import is needed because each Validation element belongs to a separate document.
				YFCElement newValElem = (YFCElement) recViolsInpElem.getOwnerDocument().importNode(valiElem, true);
				recViolsInpElem.appendChild(newValElem);
			}
		}		
		
		// Maps each reference key to a readable identifier of the order line, payment method or
		// payment detail it names. For example, a line with PrimeLineNo 2 and SubLineNo 1 gives "2
		// : 1". The matching first element wins.
		for(YFCElement tvrElem:recViolsInpElem.getElementsByTagName("TransactionViolationReference")) {
			String refName = tvrElem.getAttribute("ReferenceName");
			String refValue = tvrElem.getAttribute("ReferenceValue");
			String identifier = null;
			if(YFCCommon.equals(refName, "OrderLineKey")) {
				for(YFCElement olElem:oElem.getElementsByTagName("OrderLine")) {
					if(YFCCommon.equals(refValue, olElem.getAttribute("OrderLineKey"))) {
						identifier = getOrderLineIdentifier(olElem);
						break;
					}
				}
			} else if(YFCCommon.equals(refName, "PaymentKey")) {
				for(YFCElement pmElem:oElem.getElementsByTagName("PaymentMethod")) {
					if(YFCCommon.equals(refValue, pmElem.getAttribute("PaymentKey"))) {
						identifier = getPaymentMethodIdentifier(pmElem);
						break;
					}
				}
			} else if(YFCCommon.equals(refName, "ChargeTransactionKey")) {
				// Charge references are matched against PaymentDetails elements, whose identifier
				// ends with ProcessedAmount.
				for(YFCElement pdElem:oElem.getElementsByTagName("PaymentDetails")) {
					if(YFCCommon.equals(refValue, pdElem.getAttribute("ChargeTransactionKey"))) {
						identifier = getChargeTransactionIdentifier(pdElem);
						break;
					}
				}
			}
			// A reference whose key matches no element gets no identifier;
			// massageTransactionViolationsOnEnterprise skips such references.
			if(identifier != null)
				tvrElem.setAttribute("ReferenceIdentifier", identifier);
		}		
	}
	
	/**
	 * Produces "PrimeLineNo : SubLineNo". The same format is computed on both sides, and the
	 * strings must be equal to match.
	 */
	private String getOrderLineIdentifier(YFCElement olElem) {
		String identifier = olElem.getAttribute("PrimeLineNo") + " : ";
		identifier += olElem.getAttribute("SubLineNo");
		return identifier;
	}
	
	/**
	 * Joins fourteen payment attributes with " : ". A match on the other side therefore requires
	 * every one of these attributes to be equal.
	 */
	private String getPaymentMethodIdentifier(YFCElement pmElem) {
		String identifier = pmElem.getAttribute("PaymentType") + " : ";
		identifier += pmElem.getAttribute("CustomerAccountNo") + " : ";
		identifier += pmElem.getAttribute("CreditCardType") + " : ";
		identifier += pmElem.getAttribute("CreditCardName") + " : ";
		identifier += pmElem.getAttribute("CreditCardNo") + " : ";
		identifier += pmElem.getAttribute("CreditCardExpDate") + " : ";
		identifier += pmElem.getAttribute("DebitCardNo") + " : ";
		identifier += pmElem.getAttribute("SvcNo") + " : ";
		identifier += pmElem.getAttribute("FirstName") + " : ";
		identifier += pmElem.getAttribute("MiddleName") + " : ";
		identifier += pmElem.getAttribute("LastName") + " : ";
		identifier += pmElem.getAttribute("PaymentReference1") + " : ";
		identifier += pmElem.getAttribute("PaymentReference2") + " : ";
		identifier += pmElem.getAttribute("PaymentReference3");
		return identifier;
	}

	/**
	 * Produces "ChargeType : AuthorizationExpirationDate : AuthorizationID : amount".
	 * PaymentDetails uses ProcessedAmount. ChargeTransactionDetail uses CreditAmount for CHARGE
	 * and OpenAuthorizedAmount for AUTHORIZATION. Any other case ends with a bare " : ", for
	 * example "CHARGE : d : A1 : ".
	 */
	private String getChargeTransactionIdentifier(YFCElement pdElem) {
		String identifier = pdElem.getAttribute("ChargeType") + " : ";
		identifier += pdElem.getAttribute("AuthorizationExpirationDate") + " : ";
		identifier += pdElem.getAttribute("AuthorizationID") + " : ";
		if(YFCCommon.equals(pdElem.getTagName(), "PaymentDetails"))
			identifier += pdElem.getAttribute("ProcessedAmount");
		else if(YFCCommon.equals(pdElem.getTagName(), "ChargeTransactionDetail")) {
			if(YFCCommon.equals(pdElem.getAttribute("ChargeType"), "CHARGE"))
				identifier += pdElem.getAttribute("CreditAmount");
			else if(YFCCommon.equals(pdElem.getAttribute("ChargeType"), "AUTHORIZATION"))
				identifier += pdElem.getAttribute("OpenAuthorizedAmount");
		}
		return identifier;
	}
	
	/**
	 * Reads the key from the order element and delegates to the string overload below.
	 */
	private YFCDocument getOrderDetailsInput(YFCElement oElem) {
		String ohKey = oElem.getAttribute("OrderHeaderKey");
		return getOrderDetailsInput(ohKey);
	}

	/**
	 * Builds the minimal getOrderDetails request, an Order element with only OrderHeaderKey set.
	 */
	private YFCDocument getOrderDetailsInput(String ohKey) {
		YFCDocument msgDoc = YFCDocument.createDocument("Order");
		msgDoc.getDocumentElement().setAttribute("OrderHeaderKey", ohKey);
		return msgDoc;
	}

	/**
	 * Expects the key to be in the map already, as both callers ensure. Searches that Validation's
	 * TransactionViolationList for a violation with the same ApprovalRuleID, Domain, ValidationID
	 * and OrganizationCode. The loop does not break, so the last match is returned. Without a
	 * match, a deep copy of tv is appended and returned.
	 */
	private YFCElement getTVElement(String key,	Map<String, YFCElement> keyValiMap, YFCElement tv) {
		YFCElement outtvElem = null;

		YFCElement elem = keyValiMap.get(key);
		YFCElement tvlistElem = elem.getChildElement("TransactionViolationList", true);
		if (tvlistElem.hasChildNodes()) {
			for (Iterator<YFCElement> iter = tvlistElem.getChildren().iterator(); iter.hasNext();) {
				YFCElement tvElem = iter.next();
				if (YFCCommon.equals(tvElem.getAttribute("ApprovalRuleID"),
						tv.getAttribute("ApprovalRuleID"), true)
						&& YFCCommon.equals(tvElem.getAttribute("Domain"),
								tv.getAttribute("Domain"), true)
						&& YFCCommon.equals(tvElem.getAttribute("ValidationID"),
								tv.getAttribute("ValidationID"), true)
						&& YFCCommon.equals(tvElem.getAttribute("OrganizationCode"),
								tv.getAttribute("OrganizationCode"), true)) {
					outtvElem = tvElem;
				}
			}
		}
		if (YFCCommon.isVoid(outtvElem)) {
			YFCElement newElem = (YFCElement) tvlistElem
					.getOwnerDocument().importNode(tv, true);
			outtvElem = (YFCElement) tvlistElem
					.appendChild(newElem);
		}
		return outtvElem;
	}

	/**
	 * Fetches each line's derivation data and the order's exchange data, then copies them into the
	 * document. For DocumentType 0003, the business identifiers of the originating order line go
	 * into a DerivedFrom child of each line. If a return order for exchange exists, its identity
	 * goes into a ReturnOrderForExchange child.
	 */
	private void massageReturnExchangeOnEdge(YFSEnvironment env,
			YFCElement oElem) {
		Object origTemp = ((YFSEnvironment) env).getApiTemplate("getOrderDetails");
		String input = "<Order ReturnOrderHeaderKeyForExchange=\"\"><OrderLines><OrderLine OrderLineKey=\"\" DerivedFromOrderHeaderKey=\"\" DerivedFromOrderLineKey=\"\" DerivedFromExternalOrder=\"\" >"
				+ "<DerivedFromOrder  OrderNo=\"\" DocumentType=\"\" EnterpriseCode=\"\" />"
				+ "<DerivedFromOrderLine PrimeLineNo=\"\" SubLineNo=\"\" />"
				+ "</OrderLine></OrderLines><ReturnOrdersForExchange><ReturnOrderForExchange DocumentType=\"\" EnterpriseCode=\"\" OrderHeaderKey=\"\" OrderNo=\"\"/></ReturnOrdersForExchange></Order>";
		YFCDocument tempDoc = YFCDocument.getDocumentFor(input);
		((YFSEnvironment) env).setApiTemplate("getOrderDetails", tempDoc.getDocument());

		YFCDocument msgDoc = getOrderDetailsInput(oElem);
		Document outDoc = null;
		try {
			outDoc = YIFClientFactory.getInstance().getLocalApi()
					.invoke(env, "getOrderDetails", msgDoc.getDocument());
		} catch (Exception e) {
			throw new YFCException(e);
		}
		((YFSEnvironment) env).setApiTemplate("getOrderDetails",
				(Document) origTemp);

		YFCDocument oDoc = YFCDocument.getDocumentFor(outDoc);
		YFCElement oElem1 = oDoc.getDocumentElement();
		
		String docType = oElem.getAttribute("DocumentType");
		// For this document type, both the incoming and the fetched documents are expected to
		// contain OrderLines.
		if(YFCCommon.equals(docType, "0003")) {
			YFCElement olsElem = oElem.getChildElement("OrderLines");
			YFCElement olsElem1 = oElem1.getChildElement("OrderLines");
			for(YFCElement olElem:olsElem.getChildren("OrderLine")) {
				YFCElement olElem1 = null;
				for(YFCElement elem:olsElem1.getChildren("OrderLine")) {
					// Lines are paired by OrderLineKey, which is still present because this runs
					// before the key removal.
					if(YFCCommon.equals(olElem.getAttribute("OrderLineKey"), elem.getAttribute("OrderLineKey"))) {
						olElem1 = elem;
						break;
					}
				}
				if(!YFCCommon.isVoid(olElem1)) {
					YFCElement dfoElem1 = olElem1.getChildElement("DerivedFromOrder");
					YFCElement dfolElem1 = olElem1.getChildElement("DerivedFromOrderLine");
					// DerivedFrom carries OrderNo, PrimeLineNo and related values, which
					// massageReturnExchangeOnEnterprise later uses to look up the keys on the
					// receiving side.
					if(!YFCCommon.isVoid(dfoElem1) && !YFCCommon.isVoid(dfolElem1)) {
						YFCElement dfElem = olElem.getChildElement("DerivedFrom", true);
						dfElem.setAttribute("DocumentType", dfoElem1.getAttribute("DocumentType"));
						dfElem.setAttribute("EnterpriseCode", dfoElem1.getAttribute("EnterpriseCode"));
						dfElem.setAttribute("OrderNo", dfoElem1.getAttribute("OrderNo"));
						dfElem.setAttribute("PrimeLineNo", dfolElem1.getAttribute("PrimeLineNo"));
						dfElem.setAttribute("SubLineNo", dfolElem1.getAttribute("SubLineNo"));
						dfElem.setAttribute("OrderHeaderKey", olElem1.getAttribute("DerivedFromOrderHeaderKey"));
						dfElem.setAttribute("OrderLineKey", olElem1.getAttribute("DerivedFromOrderLineKey"));
						dfElem.setAttribute("DerivedFromExternalOrder", olElem1.getAttribute("DerivedFromExternalOrder"));
						olElem.setAttribute("DerivedFromOrderHeaderKey", olElem1.getAttribute("DerivedFromOrderHeaderKey"));
						olElem.setAttribute("DerivedFromOrderLineKey", olElem1.getAttribute("DerivedFromOrderLineKey"));
						olElem.setAttribute("DerivedFromExternalOrder", olElem1.getAttribute("DerivedFromExternalOrder"));						
					}
				}
			}
		}

		// The order of the three tests matters: the short-circuit || evaluates the chained
		// getChildElement only after ReturnOrdersForExchange has been found.
		if ( (YFCCommon.isVoid(oElem1.getAttribute("ReturnOrderHeaderKeyForExchange")) ) ||
			 (YFCCommon.isVoid(oElem1.getChildElement("ReturnOrdersForExchange")) ) ||
			 (YFCCommon.isVoid(oElem1.getChildElement("ReturnOrdersForExchange").getChildElement("ReturnOrderForExchange")) )
			) {
			return;
		}

		oElem.setAttribute("ReturnOrderHeaderKeyForExchange", oElem1.getAttribute("ReturnOrderHeaderKeyForExchange"));
		
		YFCElement rosfeElem1 = oElem1.getChildElement("ReturnOrdersForExchange");
		YFCElement rofeElem1 = rosfeElem1.getChildElement("ReturnOrderForExchange");
		if(!YFCCommon.isVoid(rofeElem1)) {
			YFCElement rofeElem = oElem.getChildElement("ReturnOrderForExchange", true);
			rofeElem.setAttribute("OrderHeaderKey", rofeElem1.getAttribute("OrderHeaderKey"));
			rofeElem.setAttribute("DocumentType", rofeElem1.getAttribute("DocumentType"));
			rofeElem.setAttribute("EnterpriseCode", rofeElem1.getAttribute("EnterpriseCode"));
			rofeElem.setAttribute("OrderNo", rofeElem1.getAttribute("OrderNo"));
		}
	}

	/**
	 * Copies the header attributes HasDerivedParent, OrderPurpose and ExchangeType when the
	 * fetched order has them. Also copies each line's DeliveryMethod, Item, Promotions and Awards,
	 * and the header Promotions, Awards and OrderSearchConditions, each as a deep copy imported
	 * into the incoming document.
	 */
	private void massageMiscAttributes(YFSEnvironment env, YFCElement oElem) {
		Object origTemp = ((YFSEnvironment) env).getApiTemplate("getOrderDetails");
		String input = "<Order HasDerivedParent=\"\" OrderPurpose=\"\" ExchangeType=\"\" >" +
							"<OrderLines>" +
								"<OrderLine OrderLineKey=\"\" DeliveryMethod=\"\" >" +
									"<Item CostCurrency=\"\" />" +
									"<Promotions><Promotion DenialReason=\"\" ExclusivityId=\"\" ExclusivityType=\"\" IsExternal=\"\" Priority=\"\" PromotionApplied=\"\" PromotionCategory=\"\" PromotionId=\"\" PromotionType=\"\">" +
										"<PromotionReferences><PromotionReference IsUnique=\"\" ReferenceId=\"\" ReferenceSequence=\"\"/></PromotionReferences>" +
									"</Promotion></Promotions>" +
									"<Awards><Award AwardAmount=\"\" AwardApplied=\"\" AwardId=\"\" AwardQuantity=\"\" AwardType=\"\" ChargeCategory=\"\" ChargeName=\"\" DenialReason=\"\" Description=\"\" IsFreeGiftAward=\"\" PosReasonCode=\"\" PromotionId=\"\">" +
										"<PromotionReferences><PromotionReference IsUnique=\"\" ReferenceId=\"\" ReferenceSequence=\"\"/></PromotionReferences>" +
									"</Award></Awards>" +
								"</OrderLine>" +
							"</OrderLines>" +
							"<Promotions><Promotion DenialReason=\"\" ExclusivityId=\"\" ExclusivityType=\"\" IsExternal=\"\" Priority=\"\" PromotionApplied=\"\" PromotionCategory=\"\" PromotionId=\"\" PromotionType=\"\">" +
								"<PromotionReferences><PromotionReference IsUnique=\"\" ReferenceId=\"\" ReferenceSequence=\"\"/></PromotionReferences>" +
							"</Promotion></Promotions>" +
							"<Awards><Award AwardAmount=\"\" AwardApplied=\"\" AwardId=\"\" AwardQuantity=\"\" AwardType=\"\" ChargeCategory=\"\" ChargeName=\"\" DenialReason=\"\" Description=\"\" IsFreeGiftAward=\"\" PosReasonCode=\"\" PromotionId=\"\">" +
								"<PromotionReferences><PromotionReference IsUnique=\"\" ReferenceId=\"\" ReferenceSequence=\"\"/></PromotionReferences>" +
							"</Award></Awards>" +
							"<OrderSearchConditions><OrderSearchCondition DocumentType=\"\" EnterpriseCode=\"\" EntityAttributeName=\"\" EntityAttributeValue=\"\" OrderNo=\"\" /></OrderSearchConditions>" +
							"</Order>";
		YFCDocument tempDoc = YFCDocument.getDocumentFor(input);
		((YFSEnvironment) env).setApiTemplate("getOrderDetails", tempDoc.getDocument());

		YFCDocument msgDoc = getOrderDetailsInput(oElem);
		Document outDoc = null;
		try {
			outDoc = YIFClientFactory.getInstance().getLocalApi()
					.invoke(env, "getOrderDetails", msgDoc.getDocument());
		} catch (Exception e) {
			throw new YFCException(e);
		}
		((YFSEnvironment) env).setApiTemplate("getOrderDetails",
				(Document) origTemp);

		YFCDocument oDoc = YFCDocument.getDocumentFor(outDoc);
		YFCElement oElem1 = oDoc.getDocumentElement();

		if (oElem1.hasAttribute("HasDerivedParent")) {
			oElem.setAttribute("HasDerivedParent", oElem1.getAttribute("HasDerivedParent")); 
		}
		if (oElem1.hasAttribute("OrderPurpose")) {
			oElem.setAttribute("OrderPurpose", oElem1.getAttribute("OrderPurpose")); 
		}
		if (oElem1.hasAttribute("ExchangeType")) {
			oElem.setAttribute("ExchangeType", oElem1.getAttribute("ExchangeType")); 
		}
		
		//mass up order line details
		YFCElement olsElem = oElem.getChildElement("OrderLines");
		YFCElement olsElem1 = oElem1.getChildElement("OrderLines");
		// Every incoming line is expected to appear among the fetched lines, because olElem1 is
		// read below without a null check.
		for(YFCElement olElem:olsElem.getChildren("OrderLine")) {
			YFCElement olElem1 = null;
			for(YFCElement elem:olsElem1.getChildren("OrderLine")) {
				if(YFCCommon.equals(olElem.getAttribute("OrderLineKey"), elem.getAttribute("OrderLineKey"))) {
					olElem1 = elem;
					break;
				}
			}
			olElem.setAttribute("DeliveryMethod", olElem1.getAttribute("DeliveryMethod"));
			YFCElement itemElem1 = olElem1.getChildElement("Item");
			if(!YFCCommon.isVoid(itemElem1)) {
				// Elements from the fetched document must be imported before they can be appended
				// to the incoming one.
				YFCElement itemElem = (YFCElement) olElem.getOwnerDocument().importNode(itemElem1, true);
				olElem.appendChild(itemElem);
			}
			YFCElement promsElem1 = olElem1.getChildElement("Promotions");
			if(!YFCCommon.isVoid(promsElem1)) {
				YFCElement promsElem = (YFCElement) olElem.getOwnerDocument().importNode(promsElem1, true);
				olElem.appendChild(promsElem);
			}
			YFCElement awardsElem1 = olElem1.getChildElement("Awards");
			if(!YFCCommon.isVoid(awardsElem1)) {
				YFCElement awardsElem = (YFCElement) olElem.getOwnerDocument().importNode(awardsElem1, true);
				olElem.appendChild(awardsElem);
			}
		}
		//mass up header promotions and awards
		YFCElement promsElem1 = oElem1.getChildElement("Promotions");
		if(!YFCCommon.isVoid(promsElem1)) {
			YFCElement promsElem = (YFCElement) oElem.getOwnerDocument().importNode(promsElem1, true);
			oElem.appendChild(promsElem);
		}
		YFCElement awardsElem1 = oElem1.getChildElement("Awards");
		if(!YFCCommon.isVoid(awardsElem1)) {
			YFCElement awardsElem = (YFCElement) oElem.getOwnerDocument().importNode(awardsElem1, true);
			oElem.appendChild(awardsElem);
		}
		//mass up order search conditions
		YFCElement oscElem1 = oElem1.getChildElement("OrderSearchConditions");
		if(!YFCCommon.isVoid(oscElem1)) {		
			YFCElement oscElem = (YFCElement) oElem.getOwnerDocument().importNode(oscElem1, true);
			oElem.appendChild(oscElem);
		}
	}
	
	/**
	 * Adds one OrderTag carrying the value of the yfs.edgedeployment.id system property; OrderTags
	 * is fetched with the create flag set. This is used both on the order itself and on the cancel
	 * message.
	 */
	private void appendTagInfo(YFCElement oElem) {
		YFCElement otsElem = oElem.getChildElement("OrderTags",true);
		YFCElement otElem = otsElem.createChild("OrderTag");
		otElem.setAttribute("TagType", EDGE_ID_TAG_TYPE);
		otElem.setAttribute("TagId", YFSSystem.getProperty("yfs.edgedeployment.id"));
	}
	
	/**
	 * Keys the audit list request by the order's OrderHeaderKey, so it must run before that key is
	 * stripped.
	 */
	private YFCDocument prepareOrderAuditMessage(YFCElement oElem) {
		YFCDocument msgDoc = YFCDocument.createDocument("OrderAudit");
		YFCElement mElem = msgDoc.getDocumentElement();
		mElem.setAttribute("OrderHeaderKey", oElem.getAttribute("OrderHeaderKey"));
		return msgDoc;
	}
	
	/**
	 * Removes the attributes depth-first from the element and its whole subtree; names an element
	 * lacks are simply passed to removeAttribute too.
	 */
	private void removeAttributeFromElemRecursive(YFCElement oElem, String[] attributes) {
		for(String attribute:attributes)
			oElem.removeAttribute(attribute);
		for(YFCElement oChildElem:oElem.getChildren())
			removeAttributeFromElemRecursive(oChildElem, attributes);
	}

	
	/**
	 * Returns a new, small document rather than the input. It holds only OrderNo, DocumentType and
	 * EnterpriseCode (looked up by key when missing), Action CANCEL, the PostVoid marker and the
	 * deployment tag. processCreateOrder sends such a document to changeOrder.
	 */
	public Document cancelOrderXMLEdge(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("cancelOrderXMLEdge");
		if (cat.isVerboseEnabled())
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement oElem = inpDoc.getDocumentElement();
			YFCDocument msgDoc = prepareOrderMessage(ctx, oElem);
			YFCElement mElem = msgDoc.getDocumentElement();
			mElem.setAttribute("Action", "CANCEL");
			mElem.setAttribute(EDGE_PROCESS_ATTRIB, "PostVoid");
			appendTagInfo(mElem);
			return msgDoc.getDocument();
		} finally {
			cat.endTimer("cancelOrderXMLEdge");
		}
	}

	/**
	 * Reads the deployment ID and the process marker, clears any Channel application context, then
	 * runs either the creation path or the PostVoid path. It returns a message identifying the
	 * order and the deployment it came from. Any API failure is wrapped in YFCException.
	 */
	public Document processCreateOrder(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("processCreateOrder");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement oElem = inpDoc.getDocumentElement();

			// Stays empty when no tag of this type exists; when several exist, the last one wins.
			String edgeID = "";
			for (YFCElement oTagElem : oElem.getElementsByTagName("OrderTag")) {
				if (YFCCommon.equals(EDGE_ID_TAG_TYPE , oTagElem.getAttribute("TagType")))
					edgeID = oTagElem.getAttribute("TagId");
			}

			// Casts env directly to YFSContext. When the context map holds Channel, the whole map
			// is cleared and the order's AppContextInfo child is removed before any API sees the
			// document.
			if (((YFSContext) env).getAppContextInfoMap().containsKey("Channel")) {
				((YFSContext) env).getAppContextInfoMap().remove("Channel");
				((YFSContext) env).getAppContextInfoMap().clear();
				YFCElement elemToRemove = oElem.getChildElement("AppContextInfo");
				oElem.removeChild(elemToRemove);
			}

			try {
				String process = oElem.getAttribute("EdgeProcessOnEnterprise");
				// Removing the marker through oElem also removes it from inDoc, which is the
				// document later given to createOrder or changeOrder.
				oElem.removeAttribute("EdgeProcessOnEnterprise");
				if(YFCCommon.equals("OrderCreation", process)) {
					List<YFCDocument> rvInputList = null;
					// Each Validation is copied into its own document before createOrder runs;
					// each copy becomes one recordViolations input once its keys are remapped.
					if(!YFCCommon.isVoid(oElem.getChildElement("RecordViolationsInput"))) {
						rvInputList = new ArrayList<YFCDocument>();
						for(YFCElement vElem:oElem.getChildElement("RecordViolationsInput").getChildren("Validation")) {
							YFCDocument vDoc = YFCDocument.createDocument();
							YFCElement v1Elem = (YFCElement) vDoc.importNode(vElem, true);
							vDoc.appendChild(v1Elem);
							rvInputList.add(vDoc);
						}
					}
					// Replaces keys that are only valid on the edge in DerivedFrom and
					// ReturnOrderForExchange with keys found here, before createOrder receives the
					// edited inDoc.
					massageReturnExchangeOnEnterprise(env, oElem);
					YFCDocument orderDoc = YFCDocument.getDocumentFor(YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "createOrder", inDoc));
					String ohKey = orderDoc.getDocumentElement().getAttribute("OrderHeaderKey");
					// Needs the new OrderHeaderKey, so it has to run after createOrder; it
					// rewrites the copied Validation documents before they are recorded.
					massageTransactionViolationsOnEnterprise(ctx, ohKey, rvInputList);
					for(YFCDocument vDoc:rvInputList)
						YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "recordViolations", vDoc.getDocument());
				} else if(YFCCommon.equals("PostVoid", process)) {
					YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "changeOrder", inDoc);
				}
			} catch (Exception e) {
				throw new YFCException(e);
			}
			// Built from the edited order element; prepareOrderMessage fetches OrderNo,
			// DocumentType or EnterpriseCode by key when any of them is blank.
			return prepareSuccessMessage(ctx, oElem, edgeID).getDocument();
		} finally {
			cat.endTimer("processCreateOrder");
		}
	}

	
	/**
	 * For DocumentType 0003, resolves each derived line's originating order line on this side.
	 * When DerivedFromExternalOrder is "Y", the line is instead marked with
	 * SuppressDerivedFromLineUpdate and that attribute is dropped. Then, when exchange data is
	 * present, the return order's OrderHeaderKey is looked up by its business identifiers and
	 * stored on both the order and ReturnOrderForExchange.
	 */
	private void massageReturnExchangeOnEnterprise(YFSEnvironment env, YFCElement oElem) {
		String docType = oElem.getAttribute("DocumentType");
		if(YFCCommon.equals(docType, "0003")) {
			YFCElement olsElem = oElem.getChildElement("OrderLines");
			for(YFCElement olElem:olsElem.getChildren("OrderLine")) {
				String isExternal = olElem.getAttribute("DerivedFromExternalOrder");
				if(!YFCCommon.equals(isExternal, "Y")) {
					if(cat.isVerboseEnabled())
						cat.verbose("Derived Order line from edge. Need to reset keys. Fetching details for Enterprise: "
								+ YFCLogUtil.toString(olElem));
					//input
					String input = "<OrderLineDetail><Template><OrderLine OrderLineKey=\"\" OrderHeaderKey=\"\" /></Template></OrderLineDetail>";
					YFCDocument ipDoc = YFCDocument.getDocumentFor(input);
					YFCElement inElem = ipDoc.getDocumentElement();
					YFCElement dfElem = olElem.getChildElement("DerivedFrom");
					// A line without a DerivedFrom child is left unchanged and makes no API call.
					if(!YFCCommon.isVoid(dfElem)) {
						inElem.setAttribute("DocumentType", dfElem.getAttribute("DocumentType"));
						inElem.setAttribute("EnterpriseCode", dfElem.getAttribute("EnterpriseCode"));
						inElem.setAttribute("OrderNo", dfElem.getAttribute("OrderNo"));
						inElem.setAttribute("PrimeLineNo", dfElem.getAttribute("PrimeLineNo"));
						inElem.setAttribute("SubLineNo", dfElem.getAttribute("SubLineNo"));
						try {
							YFCDocument oDoc = YFCDocument.getDocumentFor( YIFClientFactory.getInstance().getLocalApi().invoke(env, "getOrderLineDetails", ipDoc.getDocument()) );
							if(cat.isVerboseEnabled())
								cat.verbose("Order line details fetched from Enterprise and being reset on DerivedFrom element: " + 
												YFCLogUtil.toString(oDoc.getDocumentElement()));
							dfElem.setAttribute("OrderHeaderKey", oDoc.getDocumentElement().getAttribute("OrderHeaderKey"));
							dfElem.setAttribute("OrderLineKey", oDoc.getDocumentElement().getAttribute("OrderLineKey"));
						} catch(Exception e) {
							throw new YFCException(e);
						}
					}
				} else {
					olElem.setAttribute("SuppressDerivedFromLineUpdate", "Y");
					olElem.removeAttribute("DerivedFromExternalOrder");
					if(cat.isVerboseEnabled())
						cat.verbose("Derived Order line already from enterprise. Ignoring resetting of keys: "
								+ YFCLogUtil.toString(olElem));
				}
			}
		}

		// Both the header attribute and the child must be present; otherwise the exchange keys are
		// not touched.
		if ( (!YFCCommon.isVoid(oElem.getAttribute("ReturnOrderHeaderKeyForExchange")) ) &&
			 (!YFCCommon.isVoid(oElem.getChildElement("ReturnOrderForExchange")) )
			) {
			YFCElement rofeElem = oElem.getChildElement("ReturnOrderForExchange");
			if(cat.isVerboseEnabled())
				cat.verbose("Before mapping - ReturnOrderHeaderKeyForExchange : " + oElem.getAttribute("ReturnOrderHeaderKeyForExchange"));
			if(cat.isVerboseEnabled())
				cat.verbose("Before mapping - ReturnOrderForExchange: " + YFCLogUtil.toString(rofeElem));
			//input
			String input = "<Order><Template><Order OrderHeaderKey=\"\" /></Template></Order>";
			YFCDocument ipDoc = YFCDocument.getDocumentFor(input);
			YFCElement inElem = ipDoc.getDocumentElement();
			inElem.setAttribute("DocumentType", rofeElem.getAttribute("DocumentType"));
			inElem.setAttribute("EnterpriseCode", rofeElem.getAttribute("EnterpriseCode"));
			inElem.setAttribute("OrderNo", rofeElem.getAttribute("OrderNo"));
			try {
				YFCDocument oDoc = YFCDocument.getDocumentFor( YIFClientFactory.getInstance().getLocalApi().invoke(env, "getOrderDetails", ipDoc.getDocument()) );
				oElem.setAttribute("ReturnOrderHeaderKeyForExchange", oDoc.getDocumentElement().getAttribute("OrderHeaderKey"));
				rofeElem.setAttribute("OrderHeaderKey", oDoc.getDocumentElement().getAttribute("OrderHeaderKey"));
				if(cat.isVerboseEnabled())
					cat.verbose("After mapping - ReturnOrderHeaderKeyForExchange : " + oElem.getAttribute("ReturnOrderHeaderKeyForExchange"));
				if(cat.isVerboseEnabled())
					cat.verbose("After mapping - ReturnOrderForExchange: " + YFCLogUtil.toString(rofeElem));

			} catch(Exception e) {
				throw new YFCException(e);
			}
		}		
	}
	
	/**
	 * Fetches the new order's lines, payment methods and charge transaction details, and points
	 * every TransactionInfo at the new OrderHeaderKey. Each reference with a ReferenceIdentifier
	 * then has its identifier recomputed against those elements, and ReferenceValue is replaced by
	 * the key of the first element whose identifier is equal.
	 */
	private void massageTransactionViolationsOnEnterprise(YFSContext ctx, String ohKey, List<YFCDocument> rvInputList) {
		Object origTemp = (ctx).getApiTemplate("getOrderDetails");
		// The template returns exactly the attributes the identifier helpers read, plus the keys
		// that get copied into ReferenceValue.
		String input = "<Order OrderNo=\"\" DocumentType=\"\" EnterpriseCode=\"\">" +
							"<OrderLines TotalNumberOfRecords=\"\">" +
							"<OrderLine OrderLineKey=\"\" PrimeLineNo=\"\" SubLineNo=\"\" />" +
							"</OrderLines>" +
							"<PaymentMethods>" +
							"<PaymentMethod PaymentKey=\"\" PaymentType=\"\" CustomerAccountNo=\"\" CreditCardType=\"\"  CreditCardName=\"\" CreditCardNo=\"\" CreditCardExpDate=\"\" DebitCardNo=\"\" SvcNo=\"\" FirstName=\"\" MiddleName=\"\" LastName=\"\" PaymentReference1=\"\" PaymentReference2=\"\" PaymentReference3=\"\" />" +
							"</PaymentMethods>" +
							"<ChargeTransactionDetails TotalOpenAuthorizations=\"\">" +
							"<ChargeTransactionDetail ChargeTransactionKey=\"\" PaymentKey=\"\" ChargeType=\"\" AuthorizationExpirationDate=\"\" AuthorizationID=\"\" CreditAmount=\"\" OpenAuthorizedAmount=\"\"/>" +
							"</ChargeTransactionDetails>" +
							"</Order>";
		YFCDocument tempDoc = YFCDocument.getDocumentFor(input);
		ctx.setApiTemplate("getOrderDetails", tempDoc.getDocument());

		YFCDocument msgDoc = getOrderDetailsInput(ohKey);
		Document outDoc = null;
		try {
			outDoc = YIFClientFactory.getInstance().getLocalApi()
					.invoke(ctx, "getOrderDetails", msgDoc.getDocument());
		} catch (Exception e) {
			throw new YFCException(e);
		}
		ctx.setApiTemplate("getOrderDetails", (Document) origTemp);
		YFCDocument oDoc = YFCDocument.getDocumentFor(outDoc);
		YFCElement oElem = oDoc.getDocumentElement();
		for(YFCDocument vDoc:rvInputList) {
			for(YFCElement tiElem:vDoc.getDocumentElement().getElementsByTagName("TransactionInfo"))
				tiElem.setAttribute("OrderHeaderKey", ohKey);
			for(YFCElement tvrElem:vDoc.getDocumentElement().getElementsByTagName("TransactionViolationReference")) {
				String refIdentifier = tvrElem.getAttribute("ReferenceIdentifier");
				// References without an identifier keep their ReferenceValue unchanged.
				if(YFCCommon.isVoid(refIdentifier))
					continue;
				String refName = tvrElem.getAttribute("ReferenceName");
				String identifier = null;
				if(YFCCommon.equals(refName, "OrderLineKey")) {
					for(YFCElement olElem:oElem.getElementsByTagName("OrderLine")) {
						identifier = getOrderLineIdentifier(olElem);
						if(YFCCommon.equals(identifier, refIdentifier)) {
							tvrElem.setAttribute("ReferenceValue", olElem.getAttribute("OrderLineKey"));
							break;
						}
					}
				} else if(YFCCommon.equals(refName, "PaymentKey")) {
					for(YFCElement pmElem:oElem.getElementsByTagName("PaymentMethod")) {
						identifier = getPaymentMethodIdentifier(pmElem);
						if(YFCCommon.equals(identifier, refIdentifier)) {
							tvrElem.setAttribute("ReferenceValue", pmElem.getAttribute("PaymentKey"));
							break;
						}
					}
				} else if(YFCCommon.equals(refName, "ChargeTransactionKey")) {
					// On this side, charge identifiers come from ChargeTransactionDetail. A CHARGE
					// detail matches only when its CreditAmount equals the ProcessedAmount
					// recorded from PaymentDetails on the edge side.
					for(YFCElement ctdElem:oElem.getElementsByTagName("ChargeTransactionDetail")) {
						identifier = getChargeTransactionIdentifier(ctdElem);
						if(YFCCommon.equals(identifier, refIdentifier)) {
							tvrElem.setAttribute("ReferenceValue", ctdElem.getAttribute("ChargeTransactionKey"));
							break;
						}
					}
				}
				// Removed whether or not a match was found; without a match, ReferenceValue keeps
				// the value it arrived with.
				tvrElem.removeAttribute("ReferenceIdentifier");
			}
		}
	}
	
	/**
	 * Adds EdgeDeploymentID, which holds the ID read from the order's tag and may be empty, to the
	 * order identity message.
	 */
	private YFCDocument prepareSuccessMessage(YFSContext ctx, YFCElement oElem, String edgeId) {
		YFCDocument msgDoc = prepareOrderMessage(ctx, oElem);
		YFCElement mElem = msgDoc.getDocumentElement();
		mElem.setAttribute("EdgeDeploymentID", edgeId);
		if (cat.isVerboseEnabled())
			if (cat.isVerboseEnabled())
				cat.verbose("SuccessMessage:" + YFCLogUtil.toString(msgDoc));
		return msgDoc;
	}

	/**
	 * Takes OrderNo, DocumentType and EnterpriseCode from the element. If any is blank, a single
	 * getOrderDetails call by OrderHeaderKey, with a template in its input, fills only the blank
	 * ones. For example, a missing OrderNo is fetched while the existing DocumentType is kept.
	 */
	private YFCDocument prepareOrderMessage(YFSContext ctx, YFCElement oElem) {
		YFCDocument msgDoc = YFCDocument.createDocument("Order");
		YFCElement mElem = msgDoc.getDocumentElement();
		String orderNo = oElem.getAttribute("OrderNo");
		String docType = oElem.getAttribute("DocumentType");
		String entCode = oElem.getAttribute("EnterpriseCode");
		if(YFCCommon.isVoid(orderNo) || YFCCommon.isVoid(docType) || YFCCommon.isVoid(entCode)) {
			String ohKey = oElem.getAttribute("OrderHeaderKey");
			YFCDocument ipDoc = YFCDocument.getDocumentFor("<Order><Template><Order OrderNo=\"\" DocumentType=\"\" EnterpriseCode=\"\"/></Template></Order>");
			ipDoc.getDocumentElement().setAttribute("OrderHeaderKey", ohKey);
			try{
				YFCDocument oDoc = YFCDocument.getDocumentFor( YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "getOrderDetails", ipDoc.getDocument()) );
				if(YFCCommon.isVoid(orderNo))
					orderNo = oDoc.getDocumentElement().getAttribute("OrderNo");
				if(YFCCommon.isVoid(docType))
					docType = oDoc.getDocumentElement().getAttribute("DocumentType");
				if(YFCCommon.isVoid(entCode))
					entCode = oDoc.getDocumentElement().getAttribute("EnterpriseCode");
			} catch(Exception e) {
				throw new YFCException(e);
			}
		}

		mElem.setAttribute("OrderNo", orderNo);
		mElem.setAttribute("DocumentType", docType);
		mElem.setAttribute("EnterpriseCode", entCode);
		
		return msgDoc;
	}

	/**
	 * Moves the order's status through changeOrderStatus for all available quantity from base
	 * status 1100.100. The transaction is SYNCH.0003.ex when DocumentType is 0003 and
	 * SYNCH.0001.ex otherwise. Returns the API's output; a failure is wrapped in YFCException.
	 */
	public Document markOrderSynched(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("markOrderSynched");
		if (cat.isVerboseEnabled())
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement inpElem = inpDoc.getDocumentElement();
			//input to changeOrderStatus
			YFCDocument input = YFCDocument.createDocument("OrderStatusChange");
			YFCElement inputElem = input.getDocumentElement();
			String orderNo = inpElem.getAttribute("OrderNo");
			inputElem.setAttribute("OrderNo", orderNo);
			inputElem.setAttribute("EnterpriseCode", inpElem.getAttribute("EnterpriseCode"));
			inputElem.setAttribute("DocumentType", inpElem.getAttribute("DocumentType"));
			inputElem.setAttribute("ChangeForAllAvailableQty", "Y");
			inputElem.setAttribute("BaseDropStatus", "1100.100");

			if(YFCCommon.equals(inpElem.getAttribute("DocumentType"), "0003"))
				inputElem.setAttribute("TransactionId", "SYNCH.0003.ex");
			else
				inputElem.setAttribute("TransactionId", "SYNCH.0001.ex");

			if (cat.isVerboseEnabled())
				if (cat.isVerboseEnabled())
					cat.verbose("ChangeOrderStatus:" + YFCLogUtil.toString(inDoc));
			Document outDoc = null;
			try{
				outDoc = YIFClientFactory.getInstance().getLocalApi()
						.invoke(env, "changeOrderStatus", input.getDocument());
				return outDoc;
			} catch(Exception e) {
				throw new YFCException(e);
			}
		} finally {
			cat.endTimer("markOrderSynched");
		}
	}
	
	/**
	 * Returns the input unchanged; only logging and timing happen here.
	 */
	public Document passThroughForSynch(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("passThroughForSynch");
		if (cat.isVerboseEnabled())
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		Document document = inDoc;
		cat.endTimer("passThroughForSynch");
		return document;
	}
}
