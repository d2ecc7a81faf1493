package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ConsumerDBHome;
import com.pelmevel.shared.dbclasses.YFS_CustomerDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Additional_AddressDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_ContactDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Payment_MethodDBHome;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A row of YFS_CUSTOMER.
 */
public class YFS_Customer extends YFCEntity<YFS_Customer> {

	public YFCEntityDBHome<YFS_Customer, ?> getDBHomeInstance() {
		return YFS_CustomerDBHome.getInstance();
	}

	/** DEFAULT_CURRENCY. */
	public String getDefaultCurrency() {
		return getString("DEFAULT_CURRENCY");
	}

	/** CUSTOMER_KEY. */
	public String getCustomer_Key() {
		return getString("CUSTOMER_KEY");
	}

	/** CUSTOMER_ID. */
	public String getCustomer_ID() {
		return getString("CUSTOMER_ID");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** CUSTOMER_TYPE. */
	public String getCustomer_Type() {
		return getString("CUSTOMER_TYPE");
	}

	/** BUYER_ORGANIZATION_CODE. */
	public String getBuyer_Organization_Code() {
		return getString("BUYER_ORGANIZATION_CODE");
	}

	/** PARENT_CUSTOMER_KEY. */
	public String getParent_Customer_Key() {
		return getString("PARENT_CUSTOMER_KEY");
	}

	/** Tells whether the customer is a business (CUSTOMER_TYPE 01). */
	public boolean isBusiness() {
		// Any other CUSTOMER_TYPE, or null, makes both isBusiness and isConsumer false; calling
		// equals on the literal needs no null check.
		return "01".equals(getCustomer_Type());
	}

	/** Tells whether the customer is a consumer (CUSTOMER_TYPE 02). */
	public boolean isConsumer() {
		return "02".equals(getCustomer_Type());
	}

	/**
	 * The buyer organization of a business customer, or null.
	 */
	public YFS_Organization getBuyerOrganization() {
		// With no code there is nothing to look up; the lookup itself can still return null.
		if (getBuyer_Organization_Code() == null) {
			return null;
		}
		// The cast holds only when the customer was read in a YFSContext; any other YFCDBContext
		// throws ClassCastException.
		return YCPFactory.getInstance().findOrganization((YFSContext) getDBContext(), getBuyer_Organization_Code());
	}

	/**
	 * The consumer record of the customer, or null.
	 */
	public YFS_Consumer getConsumer() {
		// The consumer row is read by the customer's own key as its primary key, so no extra
		// column links the two.
		return YFS_ConsumerDBHome.getInstance().selectWithPK(getDBContext(), getCustomer_Key());
	}

	/**
	 * The parent customer, or null.
	 */
	public YFS_Customer getParentCustomer() {
		if (getParent_Customer_Key() == null) {
			return null;
		}
		return YFS_CustomerDBHome.getInstance().selectWithPK(getDBContext(), getParent_Customer_Key());
	}

	/**
	 * The contacts of the customer, in key order.
	 */
	public List<YFS_Customer_Contact> getCustomerContactList() {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Customer_ContactDBHome.getInstance());
		qb.appendString("CUSTOMER_KEY", "=", getCustomer_Key());
		List<YFS_Customer_Contact> list = new ArrayList<YFS_Customer_Contact>();
		// Sorted by the contact key so contacts come out in the same order on every read.
		YFS_Customer_ContactDBHome.getInstance().listWithWhere(getDBContext(), qb, "CUSTOMER_CONTACT_KEY", list, 0);
		return list;
	}

	/**
	 * The addresses of the customer itself (not of its contacts), in key order.
	 */
	public List<YFS_Customer_Additional_Address> getCustomerAdditionalAddressList() {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Customer_Additional_AddressDBHome.getInstance());
		qb.appendString("CUSTOMER_KEY", "=", getCustomer_Key());
		List<YFS_Customer_Additional_Address> list = new ArrayList<YFS_Customer_Additional_Address>();
		YFS_Customer_Additional_AddressDBHome.getInstance().listWithWhere(getDBContext(), qb, "CUSTOMER_ADDITIONAL_ADDRESS_KEY", list, 0);
		return list;
	}

	/**
	 * The payment methods of the customer itself (not of its contacts), in key order.
	 */
	public List<YFS_Customer_Payment_Method> getCustomerPaymentMethodList() {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Customer_Payment_MethodDBHome.getInstance());
		qb.appendString("CUSTOMER_KEY", "=", getCustomer_Key());
		List<YFS_Customer_Payment_Method> list = new ArrayList<YFS_Customer_Payment_Method>();
		YFS_Customer_Payment_MethodDBHome.getInstance().listWithWhere(getDBContext(), qb, "CUSTOMER_PAYMENT_METHOD_KEY", list, 0);
		return list;
	}

	/**
	 * The customer with the lists its template names: CustomerContactList/CustomerContact (only
	 * the contact of the LookForContactID or LookForUserID attribute when one is set),
	 * CustomerAdditionalAddressList/CustomerAdditionalAddress and
	 * CustomerPaymentMethodList/CustomerPaymentMethod.
	 */
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {
		YFCElement e = super.getXML(doc, template, elementName);
		// Without a template no child lists are read or appended, only the customer's own
		// attributes.
		if (template != null) {
			// The list is built fresh for this call, so removing entries below only trims what is
			// written to XML.
			List<YFS_Customer_Contact> contacts = getCustomerContactList();
			for (Iterator<YFS_Customer_Contact> it = contacts.iterator(); it.hasNext();) {
				YFS_Customer_Contact c = it.next();
				// The filters are attributes of the customer, not the template; an unset one
				// filters nothing and when both are set a contact must match both. For example
				// LookForUserID=u1 keeps only contacts with USER_ID u1, and contacts with a null
				// USER_ID are dropped.
				if ((getAttribute("LookForContactID") != null && !getAttribute("LookForContactID").equals(c.getCustomer_Contact_ID()))
						|| (getAttribute("LookForUserID") != null && !getAttribute("LookForUserID").equals(c.getUser_ID()))) {
					// Removal goes through the iterator; removing through the list inside this
					// loop would throw ConcurrentModificationException.
					it.remove();
				}
			}
			appendChildList(doc, e, template, "CustomerContactList", "CustomerContact", contacts);
			appendChildList(doc, e, template, "CustomerAdditionalAddressList", "CustomerAdditionalAddress", getCustomerAdditionalAddressList());
			appendChildList(doc, e, template, "CustomerPaymentMethodList", "CustomerPaymentMethod", getCustomerPaymentMethodList());
		}
		return e;
	}

	/**
	 * The table code of YFS_CUSTOMER.
	 */
	public static String getTableCode() {
		return YFS_CustomerDBHome.getInstance().getTableCode();
	}

	/**
	 * Stays null until answer sets are given, which is how isAnswerSetListLoaded tells "not
	 * loaded" from an empty list.
	 */
	private List answerSetList;
	/**
	 * Starts empty and is never null.
	 */
	private List deletedAnswerSetList = new ArrayList();

	/** Tells whether the customer's answer sets were loaded (given) with it. */
	public boolean isAnswerSetListLoaded() {
		return answerSetList != null;
	}

	/** The answer sets loaded with the customer, or null when none were loaded. */
	public List getAnswerSetList() {
		return answerSetList;
	}

	/** The answer sets removed from the customer since it was read. */
	public List getDeletedAnswerSetList() {
		return deletedAnswerSetList;
	}

	/**
	 * Null until setDBAction is called; while null, getDBAction falls back to the entity's own
	 * action.
	 */
	private String pendingDBAction;

	/**
	 * Sets the database action (Create, Modify, Delete) YCPCustomerManager.manageCustomer takes
	 * for the customer.
	 */
	public void setDBAction(String action) {
		pendingDBAction = action;
	}

	/**
	 * The action set by setDBAction, else the entity's own (Delete once deleted, Create while new,
	 * else Modify).
	 */
	public String getDBAction() {
		return pendingDBAction != null ? pendingDBAction : super.getDBAction();
	}

	/**
	 * Sets ROOT_CUSTOMER_KEY: the key of the top customer of the parent chain, the customer's own
	 * key when it has no parent.
	 */
	public void updateRootCustomerRelation(com.pelmevel.shared.ycp.YFSContext ctx) {
		YFS_Customer root = this;
		// Parent keys already walked, so a cycle stops the walk. For example with A→B→A, starting
		// at A reads B, then A, then B is already seen, and ROOT_CUSTOMER_KEY becomes A.
		java.util.Set<String> seen = new java.util.HashSet<String>();
		// A blank parent key counts as no parent.
		while (root.getParent_Customer_Key() != null && root.getParent_Customer_Key().trim().length() > 0
				&& seen.add(root.getParent_Customer_Key())) {
			YFS_Customer parent = YFS_CustomerDBHome.getInstance().selectWithPK(ctx, root.getParent_Customer_Key());
			// A parent key with no row ends the chain; the last customer found becomes the root.
			if (parent == null) {
				break;
			}
			root = parent;
		}
		setColumnValue("ROOT_CUSTOMER_KEY", root.getCustomer_Key());
	}
}
