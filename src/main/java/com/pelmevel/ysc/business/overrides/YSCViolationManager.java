/*
 * Writes violation and approval rows and returns the input document with the new or found keys
 * written into its elements. recordViolations resolves the validation and, for each
 * TransactionViolation, finds or inserts in turn the transaction info, the violation, its
 * references, its approvers and one approval status per approver. recordApprovals finds one
 * approver, sets the approval statuses it owns, and re-derives the status of each violation it
 * touched through updateViolationStatus. Every lookup goes through list and first, which AND one
 * condition per column and value pair. A matching row is reused rather than inserted, so sending
 * the same input twice does not add references, approvers or approval statuses a second time.
 */
package com.pelmevel.ysc.business.overrides;

import com.pelmevel.shared.dbclasses.YFS_Approval_PlanDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_Approval_DetailDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_Approval_RuleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_Approval_StatusDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_ApproverDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_ViolationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_Violation_ReferenceDBHome;
import com.pelmevel.shared.dbclasses.YFS_ValidationDBHome;
import com.pelmevel.shared.dbi.YFS_Validation;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Records violations of validation rules on transactions and the approvals given for them.
 * Violations are open ("1000") until every approval of them is given ("9000") or one is refused
 * ("2000"); approvals await ("1000") and are approved ("3000") or rejected ("2000").
 */
public class YSCViolationManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCViolationManager.class);

	/**
	 * The same codes are shared by three tables: "1000" marks open violations, waiting approvers
	 * and waiting approval statuses, and "2000" marks rejection in all three.
	 */
	public static final String STATUS_OPEN = "1000";
	public static final String STATUS_APPROVED = "3000";
	public static final String STATUS_REJECTED = "2000";
	public static final String VIOLATION_STATUS_RESOLVED = "9000";

	/**
	 * Records the violations of the input: a Validation (ValidationKey, or ValidationID, Domain
	 * and OrganizationCode) with TransactionViolationList/TransactionViolation elements, each
	 * naming its ApprovalRuleID, its TransactionInfo (OrderHeaderKey, OrderLineKey), its
	 * references and optionally its approvers. A violation of an approval rule without approvers
	 * gets the approval groups of the rule's approval plans as approvers. The input is returned
	 * with the keys of the records.
	 */
	public static Document recordViolations(YFSContext ctx, YFCDocument inDoc) {
		cat.beginTimer("recordViolations");
		try {
			YFCElement in = inDoc.getDocumentElement();
			// With no ValidationKey the validation comes from the cache by ValidationID, Domain
			// and OrganizationCode as given; there is no CallingOrganizationCode fallback here.
			YFS_Validation oValidation = YFCCommon.isVoid(in.getAttribute("ValidationKey"))
					? YSCFactory.getCache(ctx).getValidationWithCallingOrg(ctx, in.getAttribute("ValidationID"),
							in.getAttribute("Domain"), in.getAttribute("OrganizationCode"))
					: YFS_ValidationDBHome.getInstance().selectWithPK(ctx, in.getAttribute("ValidationKey"));
			if (oValidation == null) {
				YFCException ex = new YFCException("OMP921_MO03");
				ex.setAttribute("ValidationID", in.getAttribute("ValidationID"));
				ex.setAttribute("ValidationKey", in.getAttribute("ValidationKey"));
				throw ex;
			}
			// Written back so that an input naming the validation by ID returns with its key.
			in.setAttribute("ValidationKey", oValidation.getValidation_Key());
			YFCElement tvList = in.getChildElement("TransactionViolationList");
			// Without a violation list nothing is written to the database and only the
			// ValidationKey is added.
			if (tvList == null) {
				return inDoc.getDocument();
			}
			for (YFCElement tv : tvList.getChildren("TransactionViolation")) {
				recordViolation(ctx, in, oValidation, tv);
			}
			return inDoc.getDocument();
		} finally {
			cat.endTimer("recordViolations");
		}
	}

	private static void recordViolation(YFSContext ctx, YFCElement in, YFS_Validation oValidation, YFCElement tv) {
		String sRuleKey = null;
		// A void ApprovalRuleID leaves sRuleKey null; the violation lookup then matches rows whose
		// ORDER_APPROVAL_RULE_KEY is void, and no default approvers are added.
		if (!YFCCommon.isVoid(tv.getAttribute("ApprovalRuleID"))) {
			YFCEntity<?> oRule = first(ctx, YFS_Order_Approval_RuleDBHome.getInstance(),
					"VALIDATION_KEY", oValidation.getValidation_Key(), "RULE_ID", tv.getAttribute("ApprovalRuleID"));
			if (oRule == null) {
				YFCException ex = new YFCException("YFC0006", "Record not found");
				ex.setAttribute("ApprovalRuleID", tv.getAttribute("ApprovalRuleID"));
				ex.setAttribute("ValidationKey", oValidation.getValidation_Key());
				throw ex;
			}
			sRuleKey = oRule.getPrimaryKey();
		}
		YFCEntity<?> oInfo = getTransactionInfo(ctx, in, tv.getChildElement("TransactionInfo", true));
		String sInfoKey = oInfo.getPrimaryKey();

		// An open violation of the same rule on the same transaction is recorded once.
		YFCEntity<?> oViolation = null;
		// A row counts as open unless its status is "9000" or "2000", so a custom Status given on
		// input also counts. When several rows are open, the last one listed is reused.
		for (YFCEntity<?> o : list(ctx, YFS_Transaction_ViolationDBHome.getInstance(), "TRANSACTION_INFO_KEY", sInfoKey,
				"ORDER_APPROVAL_RULE_KEY", sRuleKey)) {
			if (!VIOLATION_STATUS_RESOLVED.equals(o.getColumnValue("STATUS")) && !STATUS_REJECTED.equals(o.getColumnValue("STATUS"))) {
				oViolation = o;
			}
		}
		if (oViolation == null) {
			oViolation = (YFCEntity<?>) YFS_Transaction_ViolationDBHome.getInstance().newEntityInstance(ctx);
			oViolation.setAttrForXMLName("TransactionInfoKey", sInfoKey);
			oViolation.setAttrForXMLName("OrderApprovalRuleKey", sRuleKey);
			// Status and Description are set only on a new row; a reused violation keeps its
			// stored values.
			oViolation.setAttrForXMLName("Status", YFCCommon.isVoid(tv.getAttribute("Status")) ? STATUS_OPEN : tv.getAttribute("Status"));
			oViolation.setAttrForXMLName("Description", YFCCommon.isVoid(tv.getAttribute("Description"))
					? tv.getAttribute("MessageCode") : tv.getAttribute("Description"));
			oViolation.insert();
		}
		String sViolationKey = oViolation.getPrimaryKey();
		// Written into the input so that the caller can see which violation row it maps to.
		tv.setAttribute("TransactionViolationKey", sViolationKey);

		YFCElement refList = tv.getChildElement("TransactionViolationReferenceList");
		if (refList != null) {
			for (YFCElement ref : refList.getChildren("TransactionViolationReference")) {
				// A reference is matched on violation, name and value, so the same pair on the
				// same violation is stored once.
				YFCEntity<?> oRef = first(ctx, YFS_Transaction_Violation_ReferenceDBHome.getInstance(), "TRANSACTION_VIOLATION_KEY",
						sViolationKey, "REFERENCE_NAME", ref.getAttribute("ReferenceName"), "REFERENCE_VALUE", ref.getAttribute("ReferenceValue"));
				if (oRef == null) {
					oRef = (YFCEntity<?>) YFS_Transaction_Violation_ReferenceDBHome.getInstance().newEntityInstance(ctx);
					oRef.setAttrForXMLName("TransactionViolationKey", sViolationKey);
					oRef.setAttrForXMLName("ReferenceName", ref.getAttribute("ReferenceName"));
					oRef.setAttrForXMLName("ReferenceValue", ref.getAttribute("ReferenceValue"));
					oRef.insert();
				}
				ref.setAttribute("TransactionViolationReferenceKey", oRef.getPrimaryKey());
			}
		}

		YFCElement approverList = tv.getChildElement("TransactionApproverList");
		// Default approvers are built only when the input gives no approver list and the rule is
		// known; the built list then goes through the same loop as a given one. For example, a
		// rule with two approval details whose plans both exist gets two TransactionApprover
		// elements.
		if (approverList == null && sRuleKey != null) {
			// The approvers of the rule: the approval group of each of its approval plans.
			approverList = tv.createChild("TransactionApproverList");
			for (YFCEntity<?> oDetail : list(ctx, YFS_Order_Approval_DetailDBHome.getInstance(), "ORDER_APPROVAL_RULE_KEY", sRuleKey)) {
				YFCEntity<?> oPlan = (YFCEntity<?>) YFS_Approval_PlanDBHome.getInstance().selectWithPK(ctx,
						oDetail.getColumnValue("APPROVAL_PLAN_KEY"));
				// A detail whose approval plan row is missing adds no approver.
				if (oPlan != null) {
					YFCElement approver = approverList.createChild("TransactionApprover");
					approver.setAttribute("ApproverGroupKey", String.valueOf(oPlan.getColumnValue("APPROVAL_GROUP_KEY")));
					approver.setAttribute("ApproverSequence", String.valueOf(oPlan.getAttrForXMLName("Sequence")));
				}
			}
		}
		if (approverList == null) {
			return;
		}
		for (YFCElement approver : approverList.getChildren("TransactionApprover")) {
			// ApproverUserID takes precedence; UserID is read only when it is void.
			String sUserID = YFCCommon.isVoid(approver.getAttribute("ApproverUserID")) ? approver.getAttribute("UserID")
					: approver.getAttribute("ApproverUserID");
			// Approvers are keyed by transaction info, group and user, not by violation. One
			// approver row can therefore serve every violation of a transaction, and the approval
			// status row below links it to this violation.
			YFCEntity<?> oApprover = first(ctx, YFS_Transaction_ApproverDBHome.getInstance(), "TRANSACTION_INFO_KEY", sInfoKey,
					"APPROVER_GROUP_KEY", approver.getAttribute("ApproverGroupKey"), "APPROVER_USER_ID", sUserID);
			if (oApprover == null) {
				oApprover = (YFCEntity<?>) YFS_Transaction_ApproverDBHome.getInstance().newEntityInstance(ctx);
				oApprover.setAttrForXMLName("TransactionInfoKey", sInfoKey);
				oApprover.setAttrForXMLName("ApproverGroupKey", approver.getAttribute("ApproverGroupKey"));
				oApprover.setAttrForXMLName("ApproverUserID", sUserID);
				oApprover.setAttrForXMLName("Status", STATUS_OPEN);
				oApprover.insert();
			}
			approver.setAttribute("TransactionApproverKey", oApprover.getPrimaryKey());
			// One approval status per violation and approver pair; an existing pair keeps its
			// status and sequence.
			if (first(ctx, YFS_Transaction_Approval_StatusDBHome.getInstance(), "TRANSACTION_VIOLATION_KEY", sViolationKey,
					"TRANSACTION_APPROVER_KEY", oApprover.getPrimaryKey()) == null) {
				YFCEntity<?> oStatus = (YFCEntity<?>) YFS_Transaction_Approval_StatusDBHome.getInstance().newEntityInstance(ctx);
				oStatus.setAttrForXMLName("TransactionViolationKey", sViolationKey);
				oStatus.setAttrForXMLName("TransactionApproverKey", oApprover.getPrimaryKey());
				// ApproverSequence defaults to "1" when the input gives none.
				oStatus.setAttrForXMLName("ApproverSequence", YFCCommon.isVoid(approver.getAttribute("ApproverSequence"))
						? "1" : approver.getAttribute("ApproverSequence"));
				oStatus.setAttrForXMLName("PreviousApproverSequence", approver.getAttribute("PreviousApproverSequence"));
				oStatus.setAttrForXMLName("ApprovalStatus", STATUS_OPEN);
				oStatus.insert();
			}
		}
	}

	/**
	 * The transaction info of the element (by TransactionInfoKey, else by OrderHeaderKey and
	 * OrderLineKey), made when there is none or the element names no order.
	 */
	private static YFCEntity<?> getTransactionInfo(YFSContext ctx, YFCElement in, YFCElement ti) {
		// The lookup tries TransactionInfoKey first, then OrderHeaderKey with OrderLineKey. A void
		// OrderLineKey matches only rows whose line key is void, which are header-level infos. A
		// void OrderHeaderKey skips the lookup, so a new row is inserted every time.
		YFCEntity<?> oInfo = YFCCommon.isVoid(ti.getAttribute("TransactionInfoKey"))
				? YFCCommon.isVoid(ti.getAttribute("OrderHeaderKey")) ? null : first(ctx, YFS_Transaction_InfoDBHome.getInstance(), "ORDER_HEADER_KEY", ti.getAttribute("OrderHeaderKey"),
						"ORDER_LINE_KEY", ti.getAttribute("OrderLineKey"))
				: (YFCEntity<?>) YFS_Transaction_InfoDBHome.getInstance().selectWithPK(ctx, ti.getAttribute("TransactionInfoKey"));
		if (oInfo == null) {
			oInfo = (YFCEntity<?>) YFS_Transaction_InfoDBHome.getInstance().newEntityInstance(ctx);
			// A new row takes its columns from the TransactionInfo attributes; OrganizationCode
			// and DocumentType default to the root element's values.
			oInfo.readXML(ti);
			if (YFCCommon.isVoid(ti.getAttribute("OrganizationCode"))) {
				oInfo.setAttrForXMLName("OrganizationCode", in.getAttribute("OrganizationCode"));
			}
			if (YFCCommon.isVoid(ti.getAttribute("DocumentType"))) {
				oInfo.setAttrForXMLName("DocumentType", in.getAttribute("DocumentType"));
			}
			oInfo.insert();
		}
		// The key is written back so the caller can reuse the same info on later calls.
		ti.setAttribute("TransactionInfoKey", oInfo.getPrimaryKey());
		return oInfo;
	}

	/**
	 * Records the approvals of the input: a TransactionApprover (TransactionApproverKey, or
	 * TransactionInfoKey with ApproverUserID or ApproverGroupKey) with the Status it gives
	 * (approved "3000" unless rejected "2000"), for the violations of its
	 * TransactionApprovalStatusList/TransactionApprovalStatus elements (TransactionViolationKey)
	 * or, without them, for all it is asked to approve. A violation whose approvals are all given
	 * is resolved; a rejected one is rejected. Returns the approver with its approval statuses.
	 */
	public static Document recordApprovals(YFSContext ctx, YFCDocument inDoc) {
		cat.beginTimer("recordApprovals");
		try {
			YFCElement in = inDoc.getDocumentElement();
			// Without a TransactionApproverKey, the approver is looked up by TransactionInfoKey
			// and ApproverUserID, or by ApproverGroupKey when the user ID is void. When several
			// match, first takes whichever row the query returns first.
			YFCEntity<?> oApprover = YFCCommon.isVoid(in.getAttribute("TransactionApproverKey"))
					? first(ctx, YFS_Transaction_ApproverDBHome.getInstance(), "TRANSACTION_INFO_KEY", in.getAttribute("TransactionInfoKey"),
							YFCCommon.isVoid(in.getAttribute("ApproverUserID")) ? "APPROVER_GROUP_KEY" : "APPROVER_USER_ID",
							YFCCommon.isVoid(in.getAttribute("ApproverUserID")) ? in.getAttribute("ApproverGroupKey") : in.getAttribute("ApproverUserID"))
					: (YFCEntity<?>) YFS_Transaction_ApproverDBHome.getInstance().selectWithPK(ctx, in.getAttribute("TransactionApproverKey"));
			if (oApprover == null) {
				YFCException ex = new YFCException("YFC0006", "Record not found");
				ex.setAttribute("Table", "YFS_TRANSACTION_APPROVER");
				ex.setAttribute("Input", in.getString());
				throw ex;
			}
			// Any Status other than "2000", including a void one, is recorded as approved.
			String sStatus = STATUS_REJECTED.equals(in.getAttribute("Status")) ? STATUS_REJECTED : STATUS_APPROVED;
			// The set drops duplicate violation keys; an empty set means every status of the
			// approver is updated.
			Set<String> violationKeys = new LinkedHashSet<String>();
			YFCElement statusList = in.getChildElement("TransactionApprovalStatusList");
			if (statusList != null) {
				for (YFCElement s : statusList.getChildren("TransactionApprovalStatus")) {
					violationKeys.add(s.getAttribute("TransactionViolationKey"));
				}
			}
			YFCDocument outDoc = YFCDocument.createDocument();
			// getXML builds the approver element in outDoc, which still has no root, so it is
			// appended as the root.
			YFCElement out = oApprover.getXML(outDoc, null, "TransactionApprover");
			outDoc.getDocument().appendChild(out.getDOMNode());
			YFCElement outStatuses = out.createChild("TransactionApprovalStatusList");
			for (YFCEntity<?> oStatus : list(ctx, YFS_Transaction_Approval_StatusDBHome.getInstance(),
					"TRANSACTION_APPROVER_KEY", oApprover.getPrimaryKey())) {
				String sViolationKey = String.valueOf(oStatus.getColumnValue("TRANSACTION_VIOLATION_KEY"));
				// Example: the input names V1 and the approver has statuses for V1 and V2. Only V1
				// is updated and re-derived, but both statuses appear in the output.
				if (violationKeys.isEmpty() || violationKeys.contains(sViolationKey)) {
					oStatus.setAttrForXMLName("ApprovalStatus", sStatus);
					oStatus.update();
					// This runs after the update above, so the re-derivation reads the status just
					// written.
					updateViolationStatus(ctx, sViolationKey);
				}
				outStatuses.appendChild(oStatus.getXML(outDoc, null, "TransactionApprovalStatus"));
			}
			// The approver's own status is set even when no approval status matched the given
			// keys.
			oApprover.setAttrForXMLName("Status", sStatus);
			oApprover.update();
			out.setAttribute("Status", sStatus);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("recordApprovals");
		}
	}

	private static void updateViolationStatus(YFSContext ctx, String sViolationKey) {
		// bAllApproved starts true, so a violation with no approval status rows counts as fully
		// approved and is resolved. A rejection wins over approval: statuses "3000" and "2000"
		// give a rejected violation. Statuses "3000" and "1000" leave the violation unchanged.
		boolean bAllApproved = true;
		boolean bRejected = false;
		for (YFCEntity<?> oStatus : list(ctx, YFS_Transaction_Approval_StatusDBHome.getInstance(), "TRANSACTION_VIOLATION_KEY", sViolationKey)) {
			bAllApproved &= STATUS_APPROVED.equals(oStatus.getColumnValue("APPROVAL_STATUS"));
			bRejected |= STATUS_REJECTED.equals(oStatus.getColumnValue("APPROVAL_STATUS"));
		}
		if (bAllApproved || bRejected) {
			YFCEntity<?> oViolation = (YFCEntity<?>) YFS_Transaction_ViolationDBHome.getInstance().selectWithPK(ctx, sViolationKey);
			oViolation.setAttrForXMLName("Status", bRejected ? STATUS_REJECTED : VIOLATION_STATUS_RESOLVED);
			oViolation.update();
		}
	}

	/**
	 * The rows of the home whose columns have the values (column, value, ...); a null value
	 * matches a void column.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List<YFCEntity<?>> list(YFSContext ctx, YFCEntityDBHome home, String... colsAndValues) {
		// Arguments alternate column name and value. Each void value becomes a void-column test
		// instead of an equality test, and all tests are joined with AND.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		for (int i = 0; i < colsAndValues.length; i += 2) {
			if (i > 0) {
				qb.appendAND();
			}
			if (YFCCommon.isVoid(colsAndValues[i + 1])) {
				qb.appendVoid(colsAndValues[i]);
			} else {
				qb.appendString(colsAndValues[i], "=", colsAndValues[i + 1]);
			}
		}
		// Integer.MAX_VALUE lets the query return every matching row; no order is requested.
		return new ArrayList<YFCEntity<?>>(home.listWithWhere(ctx, qb, Integer.MAX_VALUE));
	}

	@SuppressWarnings("rawtypes")
	private static YFCEntity<?> first(YFSContext ctx, YFCEntityDBHome home, String... colsAndValues) {
		// Because list sets no order, "first" is whichever matching row the database returns
		// first.
		List<YFCEntity<?>> l = list(ctx, home, colsAndValues);
		return l.isEmpty() ? null : l.get(0);
	}
}
