package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Customer_Additional_AddressDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_ContactDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Payment_MethodDBHome;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.shared.dbclasses.YFS_GDPR_RestrictionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of YFS_CUSTOMER_CONTACT.
 */
public class YFS_Customer_Contact extends YFCEntity<YFS_Customer_Contact> {

	public YFCEntityDBHome<YFS_Customer_Contact, ?> getDBHomeInstance() {
		return YFS_Customer_ContactDBHome.getInstance();
	}

	/** CUSTOMER_CONTACT_KEY. */
	public String getCustomer_Contact_Key() {
		return getString("CUSTOMER_CONTACT_KEY");
	}

	/** CUSTOMER_KEY. */
	public String getCustomer_Key() {
		return getString("CUSTOMER_KEY");
	}

	/** CUSTOMER_CONTACT_ID. */
	public String getCustomer_Contact_ID() {
		return getString("CUSTOMER_CONTACT_ID");
	}

	/** USER_ID. */
	public String getUser_ID() {
		return getString("USER_ID");
	}

	/** USER_ID. */
	public String getUser_Id() {
		// This reads the same USER_ID column as getUser_ID; both names are offered and must stay
		// in step.
		return getString("USER_ID");
	}

	/**
	 * The customer of the contact (CUSTOMER_KEY), or null.
	 */
	public YFS_Customer getCustomer() {
		String key = getCustomer_Key();
		// A blank key counts as none, so no lookup is made.
		return key == null || key.trim().length() == 0 ? null : com.pelmevel.shared.dbclasses.YFS_CustomerDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/**
	 * The user of the contact (USER_ID is its login id), or null.
	 */
	public YFS_User getUser() {
		// Only a null USER_ID skips the lookup; a blank one is still looked up.
		if (getUser_ID() == null) {
			return null;
		}
		// The cast holds only when the contact was read in a YFSContext; any other YFCDBContext
		// throws ClassCastException.
		return YCPFactory.getInstance().findUser((YFSContext) getDBContext(), getUser_ID(), null);
	}

	/**
	 * The addresses of the contact, in key order.
	 */
	public List<YFS_Customer_Additional_Address> getCustomerAdditionalAddressList() {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Customer_Additional_AddressDBHome.getInstance());
		// This matches on CUSTOMER_CONTACT_KEY, whereas YFS_Customer's list of the same rows
		// matches on CUSTOMER_KEY.
		qb.appendString("CUSTOMER_CONTACT_KEY", "=", getCustomer_Contact_Key());
		List<YFS_Customer_Additional_Address> list = new ArrayList<YFS_Customer_Additional_Address>();
		YFS_Customer_Additional_AddressDBHome.getInstance().listWithWhere(getDBContext(), qb, "CUSTOMER_ADDITIONAL_ADDRESS_KEY", list, 0);
		return list;
	}

	/**
	 * The payment methods of the contact, in key order.
	 */
	public List<YFS_Customer_Payment_Method> getCustomer_Payment_MethodList() {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Customer_Payment_MethodDBHome.getInstance());
		qb.appendString("CUSTOMER_CONTACT_KEY", "=", getCustomer_Contact_Key());
		List<YFS_Customer_Payment_Method> list = new ArrayList<YFS_Customer_Payment_Method>();
		YFS_Customer_Payment_MethodDBHome.getInstance().listWithWhere(getDBContext(), qb, "CUSTOMER_PAYMENT_METHOD_KEY", list, 0);
		return list;
	}

	/**
	 * The Java type of the column with the XML name, or null for no column.
	 */
	public static Class<?> getAttributeType(String xmlName) {
		// Column types come from this table's home, so the answer follows whatever columns that
		// home maps.
		return attributeTypeOf(YFS_Customer_ContactDBHome.getInstance(), xmlName);
	}

	/**
	 * The contact with the lists its template names: CustomerAdditionalAddressList/CustomerAdditionalAddress
	 * and CustomerPaymentMethodList/CustomerPaymentMethod.
	 */
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {
		YFCElement e = super.getXML(doc, template, elementName);
		// Without a template only the contact's own attributes are written.
		if (template != null) {
			appendChildList(doc, e, template, "CustomerAdditionalAddressList", "CustomerAdditionalAddress", getCustomerAdditionalAddressList());
			appendChildList(doc, e, template, "CustomerPaymentMethodList", "CustomerPaymentMethod", getCustomer_Payment_MethodList());
		}
		return e;
	}

	/**
	 * The GDPR restriction row of this row (its table and key), or null when it is not restricted.
	 */
	public YFS_GDPR_Restriction getCustomerContactRestriction() {
		// The key pair is this row's table name and primary key, so only a restriction recorded
		// against this very contact is found.
		return YFS_GDPR_RestrictionDBHome.getInstance().selectWithPK(getDBContext(), getTableName(), getPrimaryKey());
	}

	/** AGG_STATUS. */
	public String getAggStatus() {
		return getString("AGG_STATUS");
	}
}
