package com.pelmevel.ysc.business.customer;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Customer_Additional_Address;
import com.pelmevel.shared.dbi.YFS_Customer_Payment_Method;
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
		seen.add(customer.getCustomer_Key());
		for (YFS_Customer c = parent; c != null && seen.add(c.getCustomer_Key()); c = c.getParentCustomer()) {
			for (YFS_Customer_Payment_Method method : c.getCustomerPaymentMethodList()) {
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
		for (YFS_Customer c = parent; c != null && seen.add(c.getCustomer_Key()); c = c.getParentCustomer()) {
			for (YFS_Customer_Additional_Address address : c.getCustomerAdditionalAddressList()) {
				elemList.appendChild(address.getXML(elemList.getOwnerDocument(), template, template.getNodeName()));
			}
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Inherited addresses appended for customer " + customer.getCustomer_Key());
		}
	}
}
