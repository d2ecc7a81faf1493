package com.pelmevel.ysc.business.customer;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Customer_Additional_Address;
import com.pelmevel.shared.dbi.YFS_Customer_Payment_Method;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.ycp.business.participant.YCPCustomerManager;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.HashSet;
import java.util.Set;

/**
 * The customer hierarchy of a customer: what it inherits from its parent customers. The
 * payment methods and additional addresses of every ancestor (parent, its parent, ...) are
 * inherited, nearest ancestor first.
 */
public class YSCManageCustomerHierarchyImpl {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCManageCustomerHierarchyImpl.class);

	private final YFS_Customer customer;

	/**
	 * The hierarchy of the customer.
	 */
	public YSCManageCustomerHierarchyImpl(YFS_Customer customer) {
		this.customer = customer;
	}

	/**
	 * Appends to the list element the payment methods of the parent and its ancestors, each
	 * written with the template.
	 */
	public void appendInheritedCustomerPaymentMethods(YFS_Customer parent, YFCElement elemList, YFCElement template) {
		Set<String> seen = new HashSet<String>();
		// The customer's own key is seeded so that a parent chain leading back to it stops there.
		seen.add(customer.getCustomer_Key());
		// seen.add is false for a key already visited, which ends the walk. With parent chain B,
		// A, B, only B's methods are added.
		for (YFS_Customer c = parent; c != null && seen.add(c.getCustomer_Key()); c = c.getParentCustomer()) {
			for (YFS_Customer_Payment_Method method : c.getCustomerPaymentMethodList()) {
				// template must not be null, since its node name names each element.
				elemList.appendChild(method.getXML(elemList.getOwnerDocument(), template, template.getNodeName()));
			}
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Inherited payment methods appended for customer " + customer.getCustomer_Key());
		}
	}

	/**
	 * Appends to the list element the additional addresses of the parent and its ancestors,
	 * each written with the template.
	 */
	public void appendInheritedCustomerAdditionalAddresses(YFS_Customer parent, YFCElement elemList, YFCElement template) {
		Set<String> seen = new HashSet<String>();
		seen.add(customer.getCustomer_Key());
		// The same cycle guard as for payment methods.
		for (YFS_Customer c = parent; c != null && seen.add(c.getCustomer_Key()); c = c.getParentCustomer()) {
			for (YFS_Customer_Additional_Address address : c.getCustomerAdditionalAddressList()) {
				elemList.appendChild(address.getXML(elemList.getOwnerDocument(), template, template.getNodeName()));
			}
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Inherited addresses appended for customer " + customer.getCustomer_Key());
		}
	}

	/**
	 * The customer of the input with its details, including those inherited from its parents.
	 */
	public static YFCDocument getCustomerDetails(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		YFS_Customer oCustomer = YSCFactory.getInstance().getCustomer(ctx, in.getAttribute("OrganizationCode"),
				in.getAttribute("CustomerID"), in.getAttribute("CustomerKey"));
		if (oCustomer == null) {
			YCPCustomerManager.throwCustomerNotFoundError(in);
		}
		// A CustomerContact child narrows the contacts written to the one of its ID or user.
		for (YFCElement e : in.getChildren("CustomerContact")) {
			if (e.hasAttribute("CustomerContactID")) {
				oCustomer.setAttribute("LookForContactID", e.getAttribute("CustomerContactID"));
			}
			if (e.hasAttribute("UserID")) {
				oCustomer.setAttribute("LookForUserID", e.getAttribute("UserID"));
			}
		}
		YFCDocument tmpDoc = YCPTemplateManager.getInstance().getAPITemplate(ctx, "getCustomerDetails", inDoc, null);
		YFCElement template = tmpDoc == null ? null : tmpDoc.getDocumentElement();
		YFCDocument outDoc = YFCDocument.createDocument();
		YFCElement elemCustomer = oCustomer.getXML(outDoc, template, "Customer");
		// With InheritFromParents="Y" the payment methods and addresses of the parents are added
		// to the lists the template asks for.
		if (template != null && "Y".equals(in.getAttribute("InheritFromParents"))) {
			YSCManageCustomerHierarchyImpl mng = new YSCManageCustomerHierarchyImpl(oCustomer);
			YFCElement t = template.getChildElement("CustomerPaymentMethodList");
			if (t != null && t.getChildElement("CustomerPaymentMethod") != null) {
				// The walk starts at the parent, so the customer's own methods are not added
				// twice.
				mng.appendInheritedCustomerPaymentMethods(oCustomer.getParentCustomer(),
						elemCustomer.getChildElement("CustomerPaymentMethodList", true), t.getChildElement("CustomerPaymentMethod"));
			}
			t = template.getChildElement("CustomerAdditionalAddressList");
			if (t != null && t.getChildElement("CustomerAdditionalAddress") != null) {
				mng.appendInheritedCustomerAdditionalAddresses(oCustomer.getParentCustomer(),
						elemCustomer.getChildElement("CustomerAdditionalAddressList", true), t.getChildElement("CustomerAdditionalAddress"));
			}
		}
		// The customer element is made the root only after the inherited entries are appended.
		outDoc.appendChild(elemCustomer);
		return outDoc;
	}
}
