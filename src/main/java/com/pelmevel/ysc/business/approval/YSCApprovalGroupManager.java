/*
 * Keeps approval groups and their users in step with the API inputs that touch them. Both
 * manageApprovalGroup and the rule upgrade resolve a group by key, or by organization and ID,
 * through findApprovalGroup. They write the group's users directly through manageUsers, and only
 * then hand the group document to the ApprovalGroup entity API. Users in output documents are
 * appended afterwards by appendUsers, which reads them back from the database in USER_ID order.
 * Every lookup by column values goes through first, which takes the first row matching an AND of
 * equalities.
 */
package com.pelmevel.ysc.business.approval;

import com.pelmevel.shared.dbclasses.YFS_Approval_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_Approval_Group_UserDBHome;
import com.pelmevel.shared.dbclasses.YFS_Approval_PlanDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_Approval_DetailDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_Approval_RuleDBHome;
import com.pelmevel.shared.dbi.YFS_Approval_Group;
import com.pelmevel.shared.dbi.YFS_Approval_Group_User;
import com.pelmevel.shared.dbi.YFS_Order_Approval_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.List;

/**
 * Manages approval groups and their users, and moves approval rules onto approval groups.
 */
public class YSCApprovalGroupManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCApprovalGroupManager.class);

	/**
	 * Moves the approvers named on an approval rule of the input onto approval groups: the users
	 * of its Approvers/Approver elements become the approval group of the rule (ApprovalGroupID
	 * the RuleID), which gets an approval plan of the rule's organization linked to the rule by
	 * an order approval detail. The Approvers element is then removed from the input. A rule
	 * without approvers is left as it is.
	 */
	public static void performApprovalGroupUpgradeForApprovalRuleAPI(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		YFCElement approvers = in.getChildElement("Approvers");
		// An input that deletes the rule is left untouched, its Approvers element included, so no
		// group, plan or detail is made for it.
		if (approvers == null || "Delete".equalsIgnoreCase(in.getAttribute("Operation"))) {
			return;
		}
		cat.beginTimer("performApprovalGroupUpgradeForApprovalRuleAPI");
		try {
			String sOrg = in.getAttribute("OrganizationCode");
			String sRuleKey = in.getAttribute("OrderApprovalRuleKey");
			// Without a rule key, the rule is looked up by organization and RuleID, and the found
			// rule's key, or a fresh one, is written back into the input.
			if (YFCCommon.isVoid(sRuleKey)) {
				YFS_Order_Approval_Rule oRule = first(ctx, YFS_Order_Approval_RuleDBHome.getInstance(),
						"ORGANIZATION_CODE", sOrg, "RULE_ID", in.getAttribute("RuleID"));
				// A new rule gets its key here so that the detail can point at it.
				sRuleKey = oRule == null ? YFCEntityDBHome.createKey() : oRule.getPrimaryKey();
				in.setAttribute("OrderApprovalRuleKey", sRuleKey);
			} else if (YFCCommon.isVoid(sOrg)) {
				YFS_Order_Approval_Rule oRule = YFS_Order_Approval_RuleDBHome.getInstance().selectWithPK(ctx, sRuleKey);
				sOrg = oRule == null ? null : oRule.getOrganization_Code();
			}
			YFCDocument groupDoc = YFCDocument.createDocument("ApprovalGroup");
			YFCElement group = groupDoc.getDocumentElement();
			group.setAttribute("OrganizationCode", sOrg);
			// The group's ID is the rule's ID, so a rerun for the same organization and rule finds
			// the same group through findApprovalGroup instead of making a second one.
			group.setAttribute("ApprovalGroupID", in.getAttribute("RuleID"));
			YFCElement users = group.createChild("ApprovalGroupUsers");
			for (YFCElement approver : approvers.getChildren("Approver")) {
				users.createChild("ApprovalGroupUser").setAttribute("UserID", approver.getAttribute("UserID"));
			}
			// No user element carries an Operation, so each approver not yet in the group is
			// inserted.
			String sGroupKey = saveApprovalGroup(ctx, group);

			// The plan and its detail are made together, and only when the organization has no
			// plan for the group yet, so a rerun adds neither; an existing plan gets no new
			// detail.
			if (first(ctx, YFS_Approval_PlanDBHome.getInstance(), "ORGANIZATION_CODE", sOrg, "APPROVAL_GROUP_KEY", sGroupKey) == null) {
				YFCEntity<?> oPlan = (YFCEntity<?>) YFS_Approval_PlanDBHome.getInstance().newEntityInstance(ctx);
				oPlan.setAttrForXMLName("OrganizationCode", sOrg);
				oPlan.setAttrForXMLName("ApprovalGroupKey", sGroupKey);
				oPlan.setAttrForXMLName("Sequence", Long.valueOf(YSCApprovalUtils.getNextApprovalPlanSequence(ctx, sOrg, sGroupKey)));
				oPlan.insert();
				YFCEntity<?> oDetail = (YFCEntity<?>) YFS_Order_Approval_DetailDBHome.getInstance().newEntityInstance(ctx);
				oDetail.setAttrForXMLName("OrderApprovalRuleKey", sRuleKey);
				oDetail.setAttrForXMLName("ApprovalPlanKey", oPlan.getPrimaryKey());
				oDetail.insert();
			}
			// The approvers are now stored as group users, and the input no longer carries them.
			in.removeChild(approvers);
		} finally {
			cat.endTimer("performApprovalGroupUpgradeForApprovalRuleAPI");
		}
	}

	/**
	 * Creates, changes or deletes the approval group of the input with its users.
	 */
	public static YFCDocument manageApprovalGroup(YFSContext ctx, YFCDocument inDoc) {
		cat.beginTimer("manageApprovalGroup");
		try {
			YFCElement in = inDoc.getDocumentElement();
			// A group found by key, or by organization and ID, lends its key. With none found and
			// no key given, a new key is made. A given key that matches no group is kept as it is.
			YFS_Approval_Group oGroup = findApprovalGroup(ctx, in);
			if (oGroup != null) {
				in.setAttribute("ApprovalGroupKey", oGroup.getPrimaryKey());
			} else if (YFCCommon.isVoid(in.getAttribute("ApprovalGroupKey"))) {
				in.setAttribute("ApprovalGroupKey", YFCEntityDBHome.createKey());
			}
			String sGroupKey = in.getAttribute("ApprovalGroupKey");
			// Delete removes every user of the group; otherwise the ApprovalGroupUsers list is
			// applied. Either way this happens before the entity API is invoked.
			if ("Delete".equalsIgnoreCase(in.getAttribute("Operation"))) {
				deleteUsers(ctx, sGroupKey);
			} else {
				manageUsers(ctx, sGroupKey, in.getChildElement("ApprovalGroupUsers"));
			}
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "manageApprovalGroup", inDoc);
			// Only a kept group gets its users appended, read under the environment's
			// manageApprovalGroup template.
			if (!"Delete".equalsIgnoreCase(in.getAttribute("Operation"))) {
				YFCDocument t = YCPTemplateManager.getInstance().getTemplateFromEnvironment(ctx, "manageApprovalGroup", inDoc, false);
				appendUsers(ctx, outDoc.getDocumentElement(), sGroupKey, t == null ? null : t.getDocumentElement());
			}
			return outDoc;
		} finally {
			cat.endTimer("manageApprovalGroup");
		}
	}

	/**
	 * The approval groups matching the input, each with its users when the template asks for
	 * ApprovalGroupUsers (or there is no template).
	 */
	public static YFCDocument getApprovalGroupList(YFSContext ctx, YFCDocument inDoc) {
		cat.beginTimer("getApprovalGroupList");
		try {
			YFCDocument t = YCPTemplateManager.getInstance().getTemplateFromEnvironment(ctx, "listApprovalGroup", inDoc, false);
			// The list template's first child element serves as the template of each row and,
			// through appendUsers, of its users.
			YFCElement rowTemplate = t == null ? null : t.getDocumentElement().getFirstChildElement();
			YFCDocument outDoc = YFCDocument.createDocument(t == null ? "ApprovalGroupList" : t.getDocumentElement().getNodeName());
			PLTQueryBuilder qb = YCPEntityApi.getEntityApi("ApprovalGroup").buildWhere(inDoc.getDocumentElement());
			qb.appendOrderBy("APPROVAL_GROUP_KEY");
			// Without MaximumRecords, every matching group is listed.
			int max = inDoc.getDocumentElement().getIntAttribute("MaximumRecords", Integer.MAX_VALUE);
			for (YFS_Approval_Group oGroup : YFS_Approval_GroupDBHome.getInstance().listWithWhere(ctx, qb, max)) {
				// Each row is named after the row template, else ApprovalGroup; rows come in
				// APPROVAL_GROUP_KEY order.
				YFCElement row = oGroup.getXML(outDoc, rowTemplate, rowTemplate == null ? "ApprovalGroup" : rowTemplate.getNodeName());
				outDoc.getDocumentElement().appendChild(row);
				appendUsers(ctx, row, oGroup.getPrimaryKey(), rowTemplate);
			}
			return outDoc;
		} finally {
			cat.endTimer("getApprovalGroupList");
		}
	}

	/**
	 * Writes the approval group element with its users through manageApprovalGroup and returns
	 * its key.
	 */
	private static String saveApprovalGroup(YFSContext ctx, YFCElement group) {
		// The group element is deep-copied into a document of its own, so the key set below lands
		// on the copy and not on the caller's element.
		YFCDocument doc = YFCDocument.createDocument();
		doc.getDocument().appendChild(doc.getDocument().importNode(group.getDOMNode(), true));
		YFS_Approval_Group oGroup = findApprovalGroup(ctx, doc.getDocumentElement());
		// An existing group keeps its key. Otherwise a new key is made before the users are
		// written, so the users and the group share it.
		String sKey = oGroup == null ? YFCEntityDBHome.createKey() : oGroup.getPrimaryKey();
		doc.getDocumentElement().setAttribute("ApprovalGroupKey", sKey);
		manageUsers(ctx, sKey, doc.getDocumentElement().getChildElement("ApprovalGroupUsers"));
		// The entity API's output is discarded; only the key is returned.
		YCPEntityApi.getInstance().invoke(ctx, "manageApprovalGroup", doc, (YFCElement) null);
		return sKey;
	}

	/**
	 * A given ApprovalGroupKey decides alone: an unknown key returns null without trying the ID.
	 * With neither key nor ID the result is null; otherwise it is the group of OrganizationCode
	 * and ApprovalGroupID.
	 */
	private static YFS_Approval_Group findApprovalGroup(YFSContext ctx, YFCElement in) {
		if (!YFCCommon.isVoid(in.getAttribute("ApprovalGroupKey"))) {
			return YFS_Approval_GroupDBHome.getInstance().selectWithPK(ctx, in.getAttribute("ApprovalGroupKey"));
		}
		if (YFCCommon.isVoid(in.getAttribute("ApprovalGroupID"))) {
			return null;
		}
		return first(ctx, YFS_Approval_GroupDBHome.getInstance(), "ORGANIZATION_CODE", in.getAttribute("OrganizationCode"),
				"APPROVAL_GROUP_ID", in.getAttribute("ApprovalGroupID"));
	}

	/**
	 * Adds the users of the list to the group, deletes those with Operation="Delete"; with
	 * Reset="Y" the group's other users are removed first.
	 */
	private static void manageUsers(YFSContext ctx, String sGroupKey, YFCElement users) {
		// With no users list, the group's users are left as they are.
		if (users == null) {
			return;
		}
		if (users.getBooleanAttribute("Reset")) {
			deleteUsers(ctx, sGroupKey);
		}
		for (YFCElement user : users.getChildren("ApprovalGroupUser")) {
			YFS_Approval_Group_User oUser = first(ctx, YFS_Approval_Group_UserDBHome.getInstance(),
					"APPROVAL_GROUP_KEY", sGroupKey, "USER_ID", user.getAttribute("UserID"));
			// Deleting a user the group lacks does nothing, and adding one it already has does
			// nothing, so the same list can be sent again.
			if ("Delete".equalsIgnoreCase(user.getAttribute("Operation"))) {
				if (oUser != null) {
					oUser.delete();
				}
			} else if (oUser == null) {
				oUser = YFS_Approval_Group_UserDBHome.getInstance().newEntityInstance(ctx);
				oUser.setAttrForXMLName("ApprovalGroupKey", sGroupKey);
				oUser.setAttrForXMLName("UserID", user.getAttribute("UserID"));
				oUser.insert();
			}
		}
	}

	/**
	 * Removes every user row of the group key, whatever its user.
	 */
	private static void deleteUsers(YFSContext ctx, String sGroupKey) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("APPROVAL_GROUP_KEY", "=", sGroupKey);
		YFS_Approval_Group_UserDBHome.getInstance().deleteWithWhere(ctx, qb);
	}

	/**
	 * A template without ApprovalGroupUsers gets no users list at all. With no template, every
	 * user is still written, with a null user template.
	 */
	private static void appendUsers(YFSContext ctx, YFCElement groupElem, String sGroupKey, YFCElement template) {
		YFCElement usersTemplate = template == null ? null : template.getChildElement("ApprovalGroupUsers");
		if (template != null && usersTemplate == null) {
			return;
		}
		YFCElement userTemplate = usersTemplate == null ? null : usersTemplate.getChildElement("ApprovalGroupUser");
		YFCElement usersElem = groupElem.createChild("ApprovalGroupUsers");
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("APPROVAL_GROUP_KEY", "=", sGroupKey);
		qb.appendOrderBy("USER_ID");
		for (YFS_Approval_Group_User oUser : YFS_Approval_Group_UserDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE)) {
			usersElem.appendChild(oUser.getXML(groupElem.getOwnerDocument(), userTemplate, "ApprovalGroupUser"));
		}
	}

	/**
	 * The first row of the home whose columns have the values (column, value, column, value...).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static <E> E first(YFSContext ctx, YFCEntityDBHome home, String... colsAndValues) {
		// colsAndValues must hold column-value pairs; an odd count reads past the end. A null
		// value is compared as an empty string: first(ctx, home, "A", "x", "B", null) asks for A =
		// 'x' AND B = ''.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		for (int i = 0; i < colsAndValues.length; i += 2) {
			if (i > 0) {
				qb.appendAND();
			}
			qb.appendString(colsAndValues[i], "=", colsAndValues[i + 1] == null ? "" : colsAndValues[i + 1]);
		}
		// At most one row is read, and an empty result gives null.
		List<E> l = home.listWithWhere(ctx, qb, 1);
		return l.isEmpty() ? null : l.get(0);
	}
}
