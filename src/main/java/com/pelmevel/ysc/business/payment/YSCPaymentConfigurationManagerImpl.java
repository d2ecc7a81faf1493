package com.pelmevel.ysc.business.payment;

import com.pelmevel.shared.dbclasses.YFS_Payment_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Payment_Card_Type;
import com.pelmevel.shared.dbi.YFS_Payment_Type;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Payment configuration along the organization hierarchy: which payment type settings an
 * organization may take over from the one above it.
 */
public class YSCPaymentConfigurationManagerImpl {

	/** The attributes that name a payment type rather than configure it. */
	private static final List<String> IDENTITY = Arrays.asList("PaymentTypeKey", "OrganizationCode", "PaymentType");

	/**
	 * Whether the payment type attribute of the XML name is a setting that can be inherited: an
	 * attribute of the payment type other than its key, organization, type code and the standard
	 * columns.
	 */
	public static boolean isColumnInheritable(String xmlName) {
		Attribute a = YFS_Payment_TypeDBHome.getInstance().getAttribute(xmlName);
		// A null attribute means the name is no payment type attribute. Standard columns are
		// matched by column name, identity attributes by XML name.
		return a != null && !IDENTITY.contains(xmlName) && !Arrays.asList(Entity.STANDARD_COLUMNS).contains(a.getColumnName());
	}

	/**
	 * Fills the PaymentConfiguration element, shaped by the template, with the payment rules of the
	 * payment type for the enterprise and document type of ruleMap, each taken from the nearest
	 * organization of the configuration hierarchy that sets it. The rules are the inheritable
	 * attributes of a PaymentType child (made when there is none) that the template's PaymentType
	 * child names, or all of them without one; only the void ones are filled. The hierarchy is the
	 * card type's organization, then its parent organizations upwards, then the enterprise
	 * (payment types carry no document type, so ruleMap's DocumentType does not narrow them).
	 */
	public static void populateRulesFromConfigHierarchy(YFSContext ctx, YFCElement paymentConfigElem, YFCElement template,
			YFCDataBuf ruleMap, String sPaymentType, YFS_Payment_Card_Type oPaymentCardType) {
		if (paymentConfigElem == null) {
			return;
		}
		// An existing PaymentType child is filled in place, so values the caller already set stay
		// and win over the hierarchy.
		YFCElement row = paymentConfigElem.getChildElement("PaymentType");
		if (row == null) {
			row = paymentConfigElem.createChild("PaymentType");
			row.setAttribute("PaymentType", sPaymentType);
		}
		YFCElement tRow = template == null ? null : template.getChildElement("PaymentType");
		List<String> rules = new ArrayList<String>();
		// A template PaymentType child without attributes counts as no template, so every
		// attribute is a candidate. Template names that are not inheritable are dropped.
		for (String name : tRow == null || !tRow.hasAttributes() ? YFS_Payment_TypeDBHome.getInstance().getAttributeNames()
				: new ArrayList<String>(tRow.getAttributes().keySet())) {
			if (isColumnInheritable(name)) {
				rules.add(name);
			}
		}
		// Nearest organization first. Only void attributes are filled, so the first organization
		// with a value wins. Example: the card type's organization sets X, its parent sets X and
		// Y: X comes from the organization, Y from the parent.
		for (String orgCode : getConfigHierarchy(ctx, oPaymentCardType.getOrganization_Code(), ruleMap.getValue("EnterpriseCode"))) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("ORGANIZATION_CODE", "=", orgCode);
			qb.appendAND().appendString("PAYMENT_TYPE", "=", sPaymentType);
			YFS_Payment_Type oPaymentType = YFS_Payment_TypeDBHome.getInstance().selectWithWhere(ctx, qb);
			// An organization without this payment type is skipped, not treated as the end of the
			// walk.
			if (oPaymentType == null) {
				continue;
			}
			for (String rule : rules) {
				String value = oPaymentType.getXMLValue(YFS_Payment_TypeDBHome.getInstance().getColumnName(rule));
				// A void database value never fills, and a value already on the row is never
				// overwritten.
				if (YFCCommon.isVoid(row.getAttribute(rule)) && !YFCCommon.isVoid(value)) {
					row.setAttribute(rule, value);
				}
			}
		}
	}

	/**
	 * The organization codes from the organization up through its parents, then the enterprise,
	 * each once.
	 */
	private static Set<String> getConfigHierarchy(YFSContext ctx, String sOrgCode, String sEnterpriseCode) {
		Set<String> orgs = new LinkedHashSet<String>();
		// add returns false for a code already met, which ends the walk on a cycle of parents. A
		// missing organization or a void parent also ends it.
		while (!YFCCommon.isVoid(sOrgCode) && orgs.add(sOrgCode)) {
			YFS_Organization oOrg = YCPFactory.getInstance().findOrganization(ctx, sOrgCode);
			sOrgCode = oOrg == null ? null : oOrg.getXMLValue("PARENT_ORGANIZATION_CODE");
		}
		if (!YFCCommon.isVoid(sEnterpriseCode)) {
			// The enterprise comes last, and is not listed twice when the walk already reached it.
			orgs.add(sEnterpriseCode);
		}
		return orgs;
	}
}
