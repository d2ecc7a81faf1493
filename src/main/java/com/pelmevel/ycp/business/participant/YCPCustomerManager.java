package com.pelmevel.ycp.business.participant;

import com.pelmevel.shared.dbclasses.YFS_CustomerDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Additional_AddressDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_ContactDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Payment_MethodDBHome;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Customer_Contact;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Customer rules shared by the customer beans.
 */
public class YCPCustomerManager {

	/**
	 * Copies onto the person info the contact's values of the given attributes (XML names; the
	 * contact's EmailID goes to EMailID). Empty contact values, the person info's key and the
	 * standard columns are left as they are; nothing happens without a contact or person info.
	 */
	public static void overridePersonInfoAttributesFromContact(YFS_Customer_Contact oContact, YFS_Person_Info oInfo,
			Set attributesToDefault) {
		// With any of the three missing, nothing is copied and no error is raised.
		if (oContact == null || oInfo == null || attributesToDefault == null) {
			return;
		}
		Entity contactDef = oContact.getDBHomeInstance().getEntity();
		Entity infoDef = oInfo.getDBHomeInstance().getEntity();
		for (Object o : attributesToDefault) {
			// Each entry must be a String; any other type fails the cast.
			String name = (String) o;
			Attribute from = contactDef.getAttrForXMLName(name);
			// The person info spells the e-mail attribute EMailID, so the contact's EmailID is
			// looked up under that name there.
			Attribute to = infoDef.getAttrForXMLName("EmailID".equals(name) ? "EMailID" : name);
			// An attribute either entity lacks is skipped. The standard columns and the person
			// info's own primary key are skipped too, so its identity is never overwritten.
			if (from == null || to == null || Arrays.asList(Entity.STANDARD_COLUMNS).contains(to.getColumnName())
					|| to.getColumnName().equals(infoDef.getPrimaryKeyAttributes()[0].getColumnName())) {
				continue;
			}
			Object value = oContact.getColumnValue(from.getColumnName());
			// A void contact value keeps the person info's current value, so the contact can fill
			// a value but never blank it.
			if (!YFCCommon.isVoid(value)) {
				oInfo.setColumnValue(to.getColumnName(), value);
			}
		}
	}

	/**
	 * Creates the customer of the input with its contacts, addresses and payment methods and
	 * returns it. CustomerID and OrganizationCode are needed (YCP0073); a customer that exists
	 * already fails with YCP0166.
	 */
	public static YFCDocument createCustomer(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		// A found customer stops the call with YCP0166 before anything is written.
		if (findCustomer(ctx, in) != null) {
			YFCException ex = new YFCException("YCP0166", "customer already exists");
			ex.setAttribute("CustomerID", in.getAttribute("CustomerID"));
			ex.setAttribute("OrganizationCode", in.getAttribute("OrganizationCode"));
			throw ex;
		}
		YFS_Customer oCustomer = insertCustomer(ctx, in);
		// getAPITemplate may return null, and the output is then built without a template.
		YFCDocument tmpDoc = YCPTemplateManager.getInstance().getAPITemplate(ctx, "createCustomer", inDoc, null);
		return toDocument(oCustomer, tmpDoc == null ? null : tmpDoc.getDocumentElement());
	}

	/**
	 * Creates, changes or deletes the customer of the input (by Operation) and returns it shaped by
	 * the template. The customer is found by CustomerKey, else CustomerID and OrganizationCode;
	 * one not found is created. Its contacts, addresses and payment methods are saved (found by
	 * key or ID; Operation="Delete" on one deletes it). A deleted customer returns null.
	 */
	public static YFCDocument manageCustomer(YFSContext ctx, YFCDocument inDoc, YFCElement template) {
		YFCElement in = inDoc.getDocumentElement();
		YFS_Customer oCustomer = findCustomer(ctx, in);
		if ("Delete".equals(in.getAttribute("Operation"))) {
			if (oCustomer == null) {
				// This always throws, so oCustomer is never null below.
				throwCustomerNotFoundError(in);
			}
			oCustomer.setDBAction("Delete");
			// Only the customer row is deleted here; lists in the input are not processed.
			manageCustomer(ctx, oCustomer);
			return null;
		}
		if (oCustomer == null) {
			// insertCustomer saves the children itself, so saveChildren runs only on the modify
			// path. It also needs CustomerID and OrganizationCode, so a CustomerKey alone that
			// finds nothing fails with YCP0073.
			oCustomer = insertCustomer(ctx, in);
		} else {
			oCustomer.readXML(in);
			oCustomer.updateRootCustomerRelation(ctx);
			oCustomer.setDBAction("Modify");
			manageCustomer(ctx, oCustomer);
			saveChildren(ctx, oCustomer, in);
		}
		return toDocument(oCustomer, template);
	}

	/**
	 * Changes the account balance of the customer of the input and returns it: the input's
	 * Amount (negative to lower it) is added to AccountBalance.
	 */
	public static YFCDocument updateCustomerAccountBalance(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		YFS_Customer oCustomer = findCustomer(ctx, in);
		if (oCustomer == null) {
			throwCustomerNotFoundError(in);
		}
		if (YFCCommon.isVoid(in.getAttribute("Amount"))) {
			throw new YFCException("YCP0167", "Amount must be passed");
		}
		Object balance = oCustomer.getColumnValue("ACCOUNT_BALANCE");
		// A void stored balance counts as zero. For example, a stored 100.50 and Amount "-20" give
		// 80.50. A non-numeric Amount throws NumberFormatException from BigDecimal.
		BigDecimal newBalance = new BigDecimal(in.getAttribute("Amount").trim())
				.add(YFCCommon.isVoid(balance) ? BigDecimal.ZERO : new BigDecimal(balance.toString()));
		oCustomer.setColumnValue("ACCOUNT_BALANCE", newBalance);
		oCustomer.setDBAction("Modify");
		manageCustomer(ctx, oCustomer);
		YFCDocument tmpDoc = YCPTemplateManager.getInstance().getAPITemplate(ctx, "updateCustomerAccountBalance", inDoc, null);
		return toDocument(oCustomer, tmpDoc == null ? null : tmpDoc.getDocumentElement());
	}

	/**
	 * The customer of the element: by CustomerKey, else by CustomerID and OrganizationCode; null
	 * when there is none.
	 */
	private static YFS_Customer findCustomer(YFSContext ctx, YFCElement in) {
		return YSCFactory.getInstance().getCustomer(ctx, in.getAttribute("OrganizationCode"), in.getAttribute("CustomerID"),
				in.getAttribute("CustomerKey"));
	}

	/**
	 * Inserts the customer of the element (CustomerID and OrganizationCode are needed) with its
	 * contacts, addresses and payment methods.
	 */
	private static YFS_Customer insertCustomer(YFSContext ctx, YFCElement in) {
		if (YFCCommon.isVoid(in.getAttribute("CustomerID")) || YFCCommon.isVoid(in.getAttribute("OrganizationCode"))) {
			throw new YFCException("YCP0073", "Either Customer Key or Both Customer ID and Organization Code must be specified");
		}
		YFS_Customer oCustomer = YFS_CustomerDBHome.getInstance().newEntityInstance(ctx);
		oCustomer.readXML(in);
		if (YFCCommon.isVoid(oCustomer.getCustomer_Key())) {
			// A key given in the input is kept; a new one is generated only when none is.
			oCustomer.setColumnValue("CUSTOMER_KEY", YFCEntityDBHome.createKey());
		}
		oCustomer.updateRootCustomerRelation(ctx);
		// The customer row is written before its children, which take its key as CUSTOMER_KEY.
		oCustomer.setDBAction("Create");
		manageCustomer(ctx, oCustomer);
		saveChildren(ctx, oCustomer, in);
		return oCustomer;
	}

	/**
	 * Saves the CustomerContactList, CustomerAdditionalAddressList and CustomerPaymentMethodList
	 * of the customer element, and the address and payment method lists of each contact.
	 */
	private static void saveChildren(YFSContext ctx, YFS_Customer oCustomer, YFCElement in) {
		String customerKey = oCustomer.getCustomer_Key();
		// A contact's addresses and payment methods hang on the contact's key; those directly
		// under the customer hang on the customer key.
		for (YFCElement eContact : children(in, "CustomerContactList", "CustomerContact")) {
			YFCEntity<?> oContact = saveChild(ctx, YFS_Customer_ContactDBHome.getInstance(), eContact, "CUSTOMER_KEY", customerKey,
					"CUSTOMER_CONTACT_ID");
			// A deleted contact returns null, and its nested lists are skipped.
			if (oContact != null) {
				saveAddressesAndPayments(ctx, eContact, "CUSTOMER_CONTACT_KEY", ((YFS_Customer_Contact) oContact).getCustomer_Contact_Key());
			}
		}
		saveAddressesAndPayments(ctx, in, "CUSTOMER_KEY", customerKey);
	}

	private static void saveAddressesAndPayments(YFSContext ctx, YFCElement in, String parentColumn, String parentKey) {
		for (YFCElement e : children(in, "CustomerAdditionalAddressList", "CustomerAdditionalAddress")) {
			saveChild(ctx, YFS_Customer_Additional_AddressDBHome.getInstance(), e, parentColumn, parentKey, "CUSTOMER_ADDITIONAL_ADDRESS_ID");
		}
		for (YFCElement e : children(in, "CustomerPaymentMethodList", "CustomerPaymentMethod")) {
			// Payment methods have no ID column, so they are matched only by their key.
			saveChild(ctx, YFS_Customer_Payment_MethodDBHome.getInstance(), e, parentColumn, parentKey, null);
		}
	}

	private static List<YFCElement> children(YFCElement in, String listName, String name) {
		List<YFCElement> list = new ArrayList<YFCElement>();
		// A missing list yields an empty list, never null.
		YFCElement eList = in.getChildElement(listName);
		if (eList != null) {
			for (YFCElement e : eList.getChildren(name)) {
				list.add(e);
			}
		}
		return list;
	}

	/**
	 * Saves a row of the parent: the row of the element's key, else the parent's row of the same
	 * ID (idColumn), is changed, or deleted with Operation="Delete"; else a new row is inserted.
	 * Returns the row saved, null when deleted.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static YFCEntity<?> saveChild(YFSContext ctx, YFCEntityDBHome home, YFCElement in, String parentColumn,
			String parentKey, String idColumn) {
		YFCEntity row = null;
		String key = in.getAttribute(home.getEntity().getPrimaryKeyAttributes()[0].getXMLName());
		if (!YFCCommon.isVoid(key)) {
			// A key that matches no row leaves row null, so the element is inserted as a new row.
			row = home.selectWithPK(ctx, key);
		} else if (idColumn != null && !YFCCommon.isVoid(in.getAttribute(home.getAttributeForColumnName(idColumn).getXMLName()))) {
			PLTQueryBuilder qb = new PLTQueryBuilder(home);
			// The ID match is limited to the same parent, so equal IDs under other parents are not
			// touched.
			qb.appendString(parentColumn, "=", parentKey);
			qb.appendAND().appendString(idColumn, "=", in.getAttribute(home.getAttributeForColumnName(idColumn).getXMLName()));
			row = home.selectWithWhere(ctx, qb);
		}
		if ("Delete".equals(in.getAttribute("Operation"))) {
			// Deleting a row that is not found does nothing.
			if (row != null) {
				row.delete();
			}
			return null;
		}
		boolean isNew = row == null;
		if (isNew) {
			row = home.newEntityInstance(ctx);
		}
		row.readXML(in);
		// This is set after readXML so the input cannot attach the row to another parent.
		row.setColumnValue(parentColumn, parentKey);
		if (isNew) {
			row.insert();
		} else {
			row.update();
		}
		return row;
	}

	private static YFCDocument toDocument(YFS_Customer oCustomer, YFCElement template) {
		YFCDocument outDoc = YFCDocument.createDocument();
		outDoc.appendChild(oCustomer.getXML(outDoc, template, "Customer"));
		return outDoc;
	}

	/**
	 * Throws YCP0165 (customer does not exist) naming the customer of the element.
	 */
	public static void throwCustomerNotFoundError(YFCElement inElem) {
		YFCException ex = new YFCException("YCP0165", "customer does not exist");
		if (inElem != null) {
			ex.setAttribute("CustomerKey", inElem.getAttribute("CustomerKey"));
			ex.setAttribute("CustomerID", inElem.getAttribute("CustomerID"));
			ex.setAttribute("OrganizationCode", inElem.getAttribute("OrganizationCode"));
		}
		throw ex;
	}

	/**
	 * Tells whether the customer of the input (by key, or CustomerID and OrganizationCode) exists,
	 * so that it can be deleted.
	 */
	public static boolean validatebeforeDelete(YFSContext ctx, YFCDocument inDoc) {
		// A null document or root gives false rather than an exception.
		return inDoc != null && inDoc.getDocumentElement() != null
				&& YFS_CustomerDBHome.getInstance().selectWithKey(ctx, inDoc.getDocumentElement()) != null;
	}

	/**
	 * Saves the customer by its database action: Delete deletes it, Create inserts it, any other
	 * action updates it.
	 */
	public static void manageCustomer(YFSContext ctx, YFS_Customer oCustomer) {
		String action = oCustomer.getDBAction();
		if ("Delete".equals(action)) {
			oCustomer.delete();
		} else if ("Create".equals(action)) {
			oCustomer.insert();
		} else {
			// Any other action, including none, updates.
			oCustomer.update();
		}
	}
}
