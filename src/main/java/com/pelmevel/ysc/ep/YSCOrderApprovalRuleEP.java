package com.pelmevel.ysc.ep;

import com.pelmevel.shared.dbclasses.YFS_Order_Approval_RuleDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Approval_Rule;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEPReadXMLContent;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

/**
 * Order approval rules. Before the DB home writes a rule: organization and rule ID are required,
 * IsActive defaults to Y and the effective start may not lie after the effective end. Before a
 * rule is read from XML: an element naming its rule by OrganizationCode and RuleID (no key) is
 * given the key of that existing rule.
 */
public class YSCOrderApprovalRuleEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		// The read-from-XML point passes a YFCEPReadXMLContent. Every other point passes the rule
		// itself, which is cast below.
		if (context instanceof YFCEPReadXMLContent) {
			resolveKey(env, ((YFCEPReadXMLContent) context).element);
			return;
		}
		YFS_Order_Approval_Rule rule = (YFS_Order_Approval_Rule) context;
		// Required fields are checked before any default is filled, so a refused rule gets nothing
		// set.
		if (YFCObject.isVoid(rule.getOrganization_Code()) || YFCObject.isVoid(rule.getColumnValue("RULE_ID"))) {
			throw new YFCException("YCP0040");
		}
		if (YFCObject.isVoid(rule.getColumnValue("IS_ACTIVE"))) {
			rule.setColumnValue("IS_ACTIVE", "Y");
		}
		Object start = rule.getColumnValue("EFFECTIVE_START_DATE");
		Object end = rule.getColumnValue("EFFECTIVE_END_DATE");
		// The dates are compared only when both are java.util.Date; a missing date skips the
		// check. Equal dates pass because after is strict.
		if (start instanceof java.util.Date && end instanceof java.util.Date && ((java.util.Date) start).after((java.util.Date) end)) {
			YFCException ex = new YFCException("YSC91_0012");
			ex.setAttribute("RuleID", String.valueOf(rule.getColumnValue("RULE_ID")));
			throw ex;
		}
	}

	private void resolveKey(YFSContext env, YFCElement in) {
		// This runs only without a key and with both RuleID and OrganizationCode given, so a
		// supplied key is never replaced.
		if (in == null || !YFCObject.isVoid(in.getAttribute("OrderApprovalRuleKey"))
				|| YFCObject.isVoid(in.getAttribute("RuleID")) || YFCObject.isVoid(in.getAttribute("OrganizationCode"))) {
			return;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", in.getAttribute("OrganizationCode"));
		qb.appendAND().appendString("RULE_ID", "=", in.getAttribute("RuleID"));
		YFS_Order_Approval_Rule existing = YFS_Order_Approval_RuleDBHome.getInstance().selectWithWhere(env, qb);
		// When no rule matches, the element keeps a void key.
		if (existing != null) {
			in.setAttribute("OrderApprovalRuleKey", String.valueOf(existing.getColumnValue("ORDER_APPROVAL_RULE_KEY")));
		}
	}
}
