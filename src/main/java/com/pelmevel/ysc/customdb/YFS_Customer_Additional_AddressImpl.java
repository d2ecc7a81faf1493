/*
 * Checks and completes a customer additional address record before it is written, and controls how
 * it is read from and written to XML. Both write paths, update and insertNoKeyGen, run the same
 * three checks and then let the superclass write the row. The checks are: each default flag must
 * match its role flag, an ID and person info must be present, and sibling addresses that claim the
 * same default are resolved. readXML fills person info attributes missing from the element with
 * values from the linked contact, and draws an ID from a sequence when none is given.
 */
package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Customer_Additional_Address;
import com.pelmevel.shared.dbi.YFS_Customer_Contact;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.business.participant.YCPCustomerManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class YFS_Customer_Additional_AddressImpl extends YFS_Customer_Additional_Address {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YFS_Customer_Additional_Address.class);

	@Override
	public void update() {

		// All checks run before super.update, so a rejected record is never written.
		// validateUniqueDefaults runs last because it may clear this record's own default flags.
		validateDefaults();
		validateIDAndPersonInfo();
		validateUniqueDefaults();
		super.update();
	}

	@Override
	public void insertNoKeyGen() {

		validateDefaults();
		validateIDAndPersonInfo();
		validateUniqueDefaults();
		super.insertNoKeyGen();
	}

	private void validateDefaults() {

		// Each default role needs its matching role flag. For example, IsDefaultShipTo "Y" with
		// IsShipTo "N" throws, while IsShipTo "Y" with IsDefaultShipTo "N" passes. All six flags
		// and both keys are attached to the exception.
		if ((isDefaultBillTo() && !YFCCommon.equals(getIs_Bill_To(), "Y"))
				|| (isDefaultShipTo() && !YFCCommon.equals(getIs_Ship_To(), "Y"))
				|| (isDefaultSoldTo() && !YFCCommon.equals(getIs_Sold_To(), "Y"))) {
			YFCException err = new YFCException("YSC80_0006");
			err.setAttribute("CustomerAdditionalAddressKey", getCustomer_Additional_Address_Key());
			err.setAttribute("CustomerKey", getCustomer_Key());
			err.setAttribute("IsDefaultBillTo", getIs_Default_Bill_To());
			err.setAttribute("IsBillTo", getIs_Bill_To());
			err.setAttribute("IsDefaultShipTo", getIs_Default_Ship_To());
			err.setAttribute("IsShipTo", getIs_Ship_To());
			err.setAttribute("IsDefaultSoldTo", getIs_Default_Sold_To());
			err.setAttribute("IsSoldTo", getIs_Sold_To());
			throw err;
		}
	}

	private void validateIDAndPersonInfo() {
		if (YFCCommon.isVoid(getCustomer_Additional_Address_ID())) {
			YFCException oEx = new YFCException("YCP0046");
			oEx.setAttribute("CustomerAdditionalAddressID", getCustomer_Additional_Address_ID());
			throw oEx;
		}
		if (YFCCommon.isVoid(getPersonInfo())) {
			YFCException oEx = new YFCException("YCP0250");
			throw oEx;
		}
	}

	/**
	 * Sibling addresses come from the contact when a contact key is set, and from the customer
	 * otherwise. This record gives up a default ("N") when a sibling also holds it and that
	 * sibling is new or had that default flag changed. A persisted sibling whose default is
	 * unchanged does not clear this record's flag.
	 */
	private void validateUniqueDefaults() {

		if (isDefaultBillTo() || isDefaultShipTo() || isDefaultSoldTo()) {
			List listMatchingAddnlAddr = null;
			if (!YFCCommon.isVoid(getCustomer_Contact_Key())) {
				listMatchingAddnlAddr = getCustomerContact().getCustomerAdditionalAddressList();
			} else {
				// With neither a contact key nor a customer key there is no list to scan, so the
				// defaults stay as given.
				if (YFCCommon.isVoid(getCustomer_Key()))
					return;
				listMatchingAddnlAddr = getCustomer().getCustomerAdditionalAddressList();
			}

			YFS_Customer_Additional_Address oAddnlAddr = null;
			for (Iterator iter = listMatchingAddnlAddr.iterator(); iter.hasNext();) {
				oAddnlAddr = (YFS_Customer_Additional_Address) iter.next();
				// The list can contain this record itself, and it must not be compared with
				// itself.
				if (YFCCommon.equals(oAddnlAddr.getCustomer_Additional_Address_Key(),
						getCustomer_Additional_Address_Key())) {
					continue;
				}
				boolean bDefaultBillToChangedFlag = false;
				boolean bDefaultShipToChangedFlag = false;
				boolean bDefaultSoldToChangedFlag = false;
				for (String strAttr : oAddnlAddr.getChangedAttributes()) {
					if ("IsDefaultBillTo".equalsIgnoreCase(strAttr)) {
						bDefaultBillToChangedFlag = true;
					}
					if ("IsDefaultShipTo".equalsIgnoreCase(strAttr)) {
						bDefaultShipToChangedFlag = true;
					}
					if ("IsDefaultSoldTo".equalsIgnoreCase(strAttr)) {
						bDefaultSoldToChangedFlag = true;
					}
				}
				if (isDefaultBillTo() && oAddnlAddr.isDefaultBillTo()) {
					if (oAddnlAddr.isNewRecord() || bDefaultBillToChangedFlag) {
						setIs_Default_Bill_To("N");
					}
				}
				if (isDefaultShipTo() && oAddnlAddr.isDefaultShipTo()) {
					if (oAddnlAddr.isNewRecord() || bDefaultShipToChangedFlag) {
						setIs_Default_Ship_To("N");
					}
				}
				if (isDefaultSoldTo() && oAddnlAddr.isDefaultSoldTo()) {
					if (oAddnlAddr.isNewRecord() || bDefaultSoldToChangedFlag) {
						setIs_Default_Sold_To("N");
					}
				}
			}
		}
	}

	@Override
	public boolean isDefaultBillTo() {

		return YFCCommon.equals("Y", getIs_Default_Bill_To());
	}

	@Override
	public boolean isDefaultShipTo() {

		return YFCCommon.equals("Y", getIs_Default_Ship_To());
	}

	@Override
	public boolean isDefaultSoldTo() {

		return YFCCommon.equals("Y", getIs_Default_Sold_To());
	}

	public String getUserID() {
		// Returns the contact's user ID only when a customer key is set and a contact is linked.
		// Otherwise it returns an empty string.
		if (!YFCCommon.isVoid(getCustomer_Key()) && getCustomerContact() != null) {
			return getCustomerContact().getUser_Id();
		} else {
			return "";
		}
	}

	@Override
	public YFCElement getXML(YFCDocument doc, YFCElement template, String sElemname) {
		YFCElement elem = super.getXML(doc, template, sElemname);
		// A null template, or one with no attributes, asks for every attribute. IsInherited is
		// only ever reported as "N" here.
		boolean bIncludeAll = (template == null || template.getAttributes().size() == 0) ? true : false;

		if (bIncludeAll || (template.hasAttribute("IsInherited"))) {
			elem.setAttribute("IsInherited", "N");
		}

		return elem;
	}

	@Override
	public YFS_Customer getCustomer() {

		// A linked contact's customer takes precedence over this record's own customer reference.
		if (getCustomerContact() != null) {
			return getCustomerContact().getCustomer();
		} else {
			return super.getCustomer();
		}
	}

	private void defaultPersonInfoFromContact(Set attributesToDefault) {

		_cat.beginTimer("defaultPersonInfoFromContact");
		YFS_Customer_Contact oContact = getCustomerContact();
		YFS_Person_Info oInfo = getPersonInfo();
		YCPCustomerManager.overridePersonInfoAttributesFromContact(oContact, oInfo, attributesToDefault);
		_cat.endTimer("defaultPersonInfoFromContact");
	}

	@Override
	public YFS_Customer_Additional_Address readXML(YFCElement element) {
		YFCElement elemPersonInfo = element.getChildElement("PersonInfo");
		// Holds the attribute names given on the PersonInfo child. It is null when the child is
		// absent or has no attributes, and then every person info attribute is filled from the
		// contact.
		Set attributesToRemove = (elemPersonInfo == null) ? null
				: (!elemPersonInfo.hasAttributes()) ? null : elemPersonInfo.getAttributes().keySet();
		List listAttributesToDefault = new ArrayList();
		listAttributesToDefault.addAll(YFS_Person_InfoDBHome.getInstance().getAttributeNames());
		if (attributesToRemove != null) {
			listAttributesToDefault.removeAll(attributesToRemove);
			if (!attributesToRemove.contains("EMailID"))
				listAttributesToDefault.add("EmailID");
		}
		Set attributesToDefault = new HashSet(listAttributesToDefault);

		// The superclass reads the element first, so the contact and person info exist before the
		// missing attributes are filled from the contact.
		YFS_Customer_Additional_Address oOld = super.readXML(element);
		defaultPersonInfoFromContact(attributesToDefault);
		defaultAddressIDIfRequired();

		return oOld;
	}

	private void defaultAddressIDIfRequired() {
		if (YFCCommon.isVoid(getCustomer_Additional_Address_ID())) {
			YFSContext oEnv = (YFSContext) getDBContext();
			// An ID drawn here means records built through readXML pass the ID check in
			// validateIDAndPersonInfo.
			long lID = oEnv.getNextDBSeqNo("SEQ_YFS_CUSTOMER_ADDNL_ADDR_ID");
			setCustomer_Additional_Address_ID(String.valueOf(lID));
		}
	}

}
