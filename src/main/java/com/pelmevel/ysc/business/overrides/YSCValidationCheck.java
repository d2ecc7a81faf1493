package com.pelmevel.ysc.business.overrides;

import com.ibm.afc.collections.Row;
import com.pelmevel.shared.dbclasses.YFS_ValidationDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Approval_Rule;
import com.pelmevel.shared.dbi.YFS_Validation;
import com.pelmevel.shared.dbi.YFS_Validation_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.config.YSCOverriddenRulesCacheManager;
import com.pelmevel.ysc.config.YSCValidationRulesCacheManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Checks a transaction against validation rules and overridden rules. The input is a Validation
 * element (ValidationKey, or ValidationID and Domain with OrganizationCode or
 * CallingOrganizationCode) carrying the transaction's DocumentType, Channel, StoreType, LaneType
 * and RegionKey, with the transaction data (for example an Order) as its first child other than
 * TransactionInfo. A rule applies when each of these columns of it is void or equal to the
 * input's. The output is the Validation with a TransactionViolationList, one TransactionViolation
 * a violated or applying rule, in the form recordViolations takes.
 */
public class YSCValidationCheck {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCValidationCheck.class);

	/**
	 * Every one of these must pass for a rule to apply, so their order does not change the
	 * outcome.
	 */
	private static final String[] MATCH_COLS = { "OrganizationCode", "DocumentType", "Channel", "StoreType", "LaneType", "RegionKey" };

	/**
	 * The violations of the validation rules by the input. A rule's Greex rule (its own, else its
	 * validation's pre-defined rule filled from the rule's DataForPreDefinedRule) describes the
	 * breaking transaction: the rule is violated when it holds for the transaction data. A Greex
	 * element holds when all its children do; And, Or and Not combine their children; a condition
	 * element compares the value of its Name (an XPath on the data, for example @TotalAmount) to
	 * its Value (or the DataForPreDefinedRule attribute its DataAttribute names) with its Op (eq,
	 * ne, gt, ge, lt, le; numbers compared as numbers).
	 */
	public Document checkValidationRule(YFSContext ctx, Document inDoc) {
		cat.beginTimer("checkValidationRule");
		try {
			YFCElement in = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
			YFS_Validation oValidation = getValidation(ctx, in);
			YFCDocument outDoc = createOutput(in, oValidation);
			YFCElement tvList = outDoc.getDocumentElement().getChildElement("TransactionViolationList");
			// Found once and used for every rule. The XPaths of all conditions are evaluated
			// against this element.
			Element data = getData(inDoc);
			List<Row<YFS_Validation_Rule>> rows = YSCValidationRulesCacheManager.getInstance(ctx)
					.getValidationRules("ValidationKey=" + oValidation.getValidation_Key());
			for (Row<YFS_Validation_Rule> row : rows) {
				YFS_Validation_Rule oRule = row.getObject();
				if (!applies(oRule, in, oValidation)) {
					continue;
				}
				Document greex = oRule.getGreex_Rule_Doc(ctx);
				// A void DataForPreDefinedRule leaves ruleData null, and conditions then fall back
				// to their own Value.
				Element ruleData = YFCCommon.isVoid(oRule.getData_For_Pre_Defined_Rule()) ? null
						: YFCDocument.getDocumentFor(oRule.getData_For_Pre_Defined_Rule()).getDocument().getDocumentElement();
				// A rule with no Greex document is never reported.
				if (greex != null && holds(greex.getDocumentElement(), data, ruleData)) {
					YFCElement tv = addViolation(in, tvList, oValidation);
					tv.setAttribute("ValidationRuleKey", oRule.getPrimaryKey());
					tv.setAttribute("ValidationRuleID", String.valueOf(oRule.getAttrForXMLName("ValidationRuleID")));
				}
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("checkValidationRule");
		}
	}

	/**
	 * The violations of the overridden rules by the input: one TransactionViolation (with the
	 * ApprovalRuleID) for each active overridden rule of the validation that applies to the
	 * transaction and is effective now.
	 */
	public Document checkOverriddenRules(YFSContext ctx, Document inDoc) {
		cat.beginTimer("checkOverriddenRules");
		try {
			YFCElement in = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
			YFS_Validation oValidation = getValidation(ctx, in);
			YFCDocument outDoc = createOutput(in, oValidation);
			YFCElement tvList = outDoc.getDocumentElement().getChildElement("TransactionViolationList");
			List<Row<YFS_Order_Approval_Rule>> rows = YSCOverriddenRulesCacheManager.getInstance(ctx)
					.getOverriddenRules("ValidationKey=" + oValidation.getValidation_Key());
			// Taken once, so every rule is judged against the same instant.
			Date now = new Date();
			for (Row<YFS_Order_Approval_Rule> row : rows) {
				YFS_Order_Approval_Rule oRule = row.getObject();
				Object start = oRule.getAttrForXMLName("EffectiveStartDate");
				Object end = oRule.getAttrForXMLName("EffectiveEndDate");
				// A start after now is not yet effective, and an end before now has expired. A
				// start or end equal to now counts as effective, and a value that is not a Date
				// sets no limit on that side.
				if (!applies(oRule, in, oValidation) || start instanceof Date && ((Date) start).after(now)
						|| end instanceof Date && ((Date) end).before(now)) {
					continue;
				}
				YFCElement tv = addViolation(in, tvList, oValidation);
				tv.setAttribute("ApprovalRuleID", String.valueOf(oRule.getAttrForXMLName("RuleID")));
				tv.setAttribute("OrderApprovalRuleKey", oRule.getPrimaryKey());
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("checkOverriddenRules");
		}
	}

	private static YFS_Validation getValidation(YFSContext ctx, YFCElement in) {
		// Used only for the lookup by ID. A ValidationKey, when given, wins over ID, Domain and
		// organization.
		String sOrg = YFCCommon.isVoid(in.getAttribute("OrganizationCode")) ? in.getAttribute("CallingOrganizationCode")
				: in.getAttribute("OrganizationCode");
		YFS_Validation oValidation = YFCCommon.isVoid(in.getAttribute("ValidationKey"))
				? YSCFactory.getCache(ctx).getValidationWithCallingOrg(ctx, in.getAttribute("ValidationID"), in.getAttribute("Domain"), sOrg)
				: YFS_ValidationDBHome.getInstance().selectWithPK(ctx, in.getAttribute("ValidationKey"));
		if (oValidation == null) {
			YFCException ex = new YFCException("OMP921_MO03");
			ex.setAttribute("ValidationID", in.getAttribute("ValidationID"));
			ex.setAttribute("ValidationKey", in.getAttribute("ValidationKey"));
			throw ex;
		}
		return oValidation;
	}

	private static YFCDocument createOutput(YFCElement in, YFS_Validation oValidation) {
		YFCDocument outDoc = YFCDocument.createDocument("Validation");
		YFCElement out = outDoc.getDocumentElement();
		out.setAttribute("ValidationKey", oValidation.getValidation_Key());
		out.setAttribute("ValidationID", String.valueOf(oValidation.getAttrForXMLName("ValidationID")));
		out.setAttribute("Domain", String.valueOf(oValidation.getAttrForXMLName("Domain")));
		out.setAttribute("OrganizationCode", organization(in, oValidation));
		out.setAttribute("DocumentType", in.getAttribute("DocumentType"));
		out.createChild("TransactionViolationList");
		return outDoc;
	}

	private static String organization(YFCElement in, YFS_Validation oValidation) {
		if (!YFCCommon.isVoid(in.getAttribute("OrganizationCode"))) {
			return in.getAttribute("OrganizationCode");
		}
		// Falls back to the validation's own organization, so matching and output still have one
		// when the input names none.
		return YFCCommon.isVoid(in.getAttribute("CallingOrganizationCode")) ? oValidation.getOrganization_Code()
				: in.getAttribute("CallingOrganizationCode");
	}

	private static YFCElement addViolation(YFCElement in, YFCElement tvList, YFS_Validation oValidation) {
		YFCElement tv = tvList.createChild("TransactionViolation");
		tv.setAttribute("ValidationID", String.valueOf(oValidation.getAttrForXMLName("ValidationID")));
		tv.setAttribute("Domain", String.valueOf(oValidation.getAttrForXMLName("Domain")));
		tv.setAttribute("OrganizationCode", organization(in, oValidation));
		YFCElement ti = in.getChildElement("TransactionInfo");
		if (ti != null) {
			// Copied into every violation so recordViolations can find or make the transaction
			// info from it.
			tv.importNode(ti);
		}
		return tv;
	}

	/**
	 * A rule applies when each of its matched columns is void or equals the input's value (the
	 * organization being the validation's when the input names none).
	 */
	private static boolean applies(YFCEntity<?> oRule, YFCElement in, YFS_Validation oValidation) {
		for (String col : MATCH_COLS) {
			Object ruleValue = oRule.getAttrForXMLName(col);
			String value = "OrganizationCode".equals(col) ? organization(in, oValidation) : in.getAttribute(col);
			// A void rule column matches anything. Otherwise values are compared as exact strings,
			// so a rule Channel of WEB fails an input whose Channel is void or web.
			if (!YFCCommon.isVoid(ruleValue) && !String.valueOf(ruleValue).equals(value)) {
				return false;
			}
		}
		return true;
	}

	private static Element getData(Document inDoc) {
		for (Node n = inDoc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && !"TransactionInfo".equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		// With no such child, the Validation element itself is the data.
		return inDoc.getDocumentElement();
	}

	private static boolean holds(Element expr, Element data, Element ruleData) {
		String name = expr.getNodeName();
		// Or is true at its first true child, and false when it has no element children.
		if ("Or".equals(name)) {
			for (Node n = expr.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && holds((Element) n, data, ruleData)) {
					return true;
				}
			}
			return false;
		}
		// Any element with Op is a condition, whatever its name, and its children are not looked
		// at.
		if (expr.hasAttribute("Op")) {
			return compare(expr, data, ruleData);
		}
		// Every other element, And and Not included, is the AND of all its children, each one
		// evaluated. With no children it holds, so an empty Not is false, and Not over A and B
		// means not (A and B).
		boolean all = true;
		for (Node n = expr.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				all &= holds((Element) n, data, ruleData);
			}
		}
		return "Not".equals(name) ? !all : all;
	}

	private static boolean compare(Element cond, Element data, Element ruleData) {
		String actual;
		try {
			// A Name that selects nothing yields an empty string, which then compares as text.
			actual = (String) XPathFactory.newInstance().newXPath().evaluate(cond.getAttribute("Name"), data, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new YFCException(e);
		}
		// A Value attribute wins even when empty. DataAttribute is read only when Value is absent
		// and the rule has DataForPreDefinedRule.
		String expected = cond.hasAttribute("Value") || ruleData == null ? cond.getAttribute("Value")
				: ruleData.getAttribute(cond.getAttribute("DataAttribute"));
		int c;
		try {
			// When both sides parse as numbers, 10.0 equals 10 and 9 is below 10. Otherwise the
			// text is compared case-sensitively, where "9" sorts above "10".
			c = new BigDecimal(actual.trim()).compareTo(new BigDecimal(expected.trim()));
		} catch (NumberFormatException e) {
			c = actual.compareTo(expected);
		}
		// Op is case-insensitive, and eq or any unknown Op tests equality.
		switch (cond.getAttribute("Op").toLowerCase()) {
		case "ne": return c != 0;
		case "gt": return c > 0;
		case "ge": return c >= 0;
		case "lt": return c < 0;
		case "le": return c <= 0;
		default: return c == 0;
		}
	}
}
