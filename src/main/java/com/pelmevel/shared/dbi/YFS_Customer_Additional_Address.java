package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Customer_Additional_AddressDBHome;
import com.pelmevel.shared.dbclasses.YFS_CustomerDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_ContactDBHome;
import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * A row of YFS_CUSTOMER_ADDITIONAL_ADDRESS.
 */
public class YFS_Customer_Additional_Address extends YFCEntity<YFS_Customer_Additional_Address> {

	public YFCEntityDBHome<YFS_Customer_Additional_Address, ?> getDBHomeInstance() {
		return YFS_Customer_Additional_AddressDBHome.getInstance();
	}

	/**
	 * Cached person info, either read from PERSON_INFO_KEY on the first getPersonInfo or built by
	 * readXML; savePersonInfo writes it before the address row.
	 */
	private YFS_Person_Info personInfo;

	/** CUSTOMER_ADDITIONAL_ADDRESS_KEY. */
	public String getCustomer_Additional_Address_Key() {
		return getString("CUSTOMER_ADDITIONAL_ADDRESS_KEY");
	}

	/** CUSTOMER_KEY. */
	public String getCustomer_Key() {
		return getString("CUSTOMER_KEY");
	}

	/** CUSTOMER_CONTACT_KEY. */
	public String getCustomer_Contact_Key() {
		return getString("CUSTOMER_CONTACT_KEY");
	}

	/** CUSTOMER_ADDITIONAL_ADDRESS_ID. */
	public String getCustomer_Additional_Address_ID() {
		return getString("CUSTOMER_ADDITIONAL_ADDRESS_ID");
	}

	/** Sets CUSTOMER_ADDITIONAL_ADDRESS_ID. */
	public void setCustomer_Additional_Address_ID(String value) {
		setColumnValue("CUSTOMER_ADDITIONAL_ADDRESS_ID", value);
	}

	/** IS_BILL_TO. */
	public String getIs_Bill_To() {
		return getString("IS_BILL_TO");
	}

	/** IS_SHIP_TO. */
	public String getIs_Ship_To() {
		return getString("IS_SHIP_TO");
	}

	/** IS_SOLD_TO. */
	public String getIs_Sold_To() {
		return getString("IS_SOLD_TO");
	}

	/** IS_DEFAULT_BILL_TO. */
	public String getIs_Default_Bill_To() {
		return getString("IS_DEFAULT_BILL_TO");
	}

	/** Sets IS_DEFAULT_BILL_TO. */
	public void setIs_Default_Bill_To(String value) {
		setColumnValue("IS_DEFAULT_BILL_TO", value);
	}

	/** IS_DEFAULT_SHIP_TO. */
	public String getIs_Default_Ship_To() {
		return getString("IS_DEFAULT_SHIP_TO");
	}

	/** Sets IS_DEFAULT_SHIP_TO. */
	public void setIs_Default_Ship_To(String value) {
		setColumnValue("IS_DEFAULT_SHIP_TO", value);
	}

	/** IS_DEFAULT_SOLD_TO. */
	public String getIs_Default_Sold_To() {
		return getString("IS_DEFAULT_SOLD_TO");
	}

	/** Sets IS_DEFAULT_SOLD_TO. */
	public void setIs_Default_Sold_To(String value) {
		setColumnValue("IS_DEFAULT_SOLD_TO", value);
	}

	/** Whether IS_DEFAULT_BILL_TO is Y. */
	public boolean isDefaultBillTo() {
		return "Y".equals(getString("IS_DEFAULT_BILL_TO"));
	}

	/** Whether IS_DEFAULT_SHIP_TO is Y. */
	public boolean isDefaultShipTo() {
		return "Y".equals(getString("IS_DEFAULT_SHIP_TO"));
	}

	/** Whether IS_DEFAULT_SOLD_TO is Y. */
	public boolean isDefaultSoldTo() {
		return "Y".equals(getString("IS_DEFAULT_SOLD_TO"));
	}

	/**
	 * The contact the address belongs to (CUSTOMER_CONTACT_KEY), or null.
	 */
	public YFS_Customer_Contact getCustomerContact() {
		String key = getCustomer_Contact_Key();
		// A blank key counts as none, so no lookup is made.
		return key == null || key.trim().length() == 0 ? null : YFS_Customer_ContactDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/**
	 * The customer the address belongs to (CUSTOMER_KEY), or null.
	 */
	public YFS_Customer getCustomer() {
		String key = getCustomer_Key();
		return key == null || key.trim().length() == 0 ? null : YFS_CustomerDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/**
	 * The address itself: the PersonInfo child read with the address, else the row of
	 * PERSON_INFO_KEY, or null.
	 */
	public YFS_Person_Info getPersonInfo() {
		// The row is read only once. A later change of PERSON_INFO_KEY does not refresh the cached
		// row.
		if (personInfo == null && getPerson_Info_Key() != null && getPerson_Info_Key().trim().length() > 0) {
			personInfo = YFS_Person_InfoDBHome.getInstance().selectWithPK(getDBContext(), getPerson_Info_Key());
		}
		return personInfo;
	}

	/**
	 * Reads the address and its PersonInfo child (into the address's person info, a new one
	 * when it has none).
	 */
	public YFS_Customer_Additional_Address readXML(YFCElement element) {
		YFS_Customer_Additional_Address old = super.readXML(element);
		YFCElement eInfo = element.getChildElement("PersonInfo");
		if (eInfo != null) {
			// getPersonInfo is called first so the XML fills the stored person info instead of
			// replacing it with a new row.
			if (getPersonInfo() == null) {
				personInfo = YFS_Person_InfoDBHome.getInstance().newEntityInstance(getDBContext());
			}
			// personInfo is non-null here, either loaded above or just created.
			personInfo.readXML(eInfo);
		}
		return old;
	}

	/**
	 * Inserts the address after saving its person info.
	 */
	public void insertNoKeyGen() {
		// The person info is saved first because its primary key has to be on PERSON_INFO_KEY
		// before the address row is inserted.
		savePersonInfo();
		super.insertNoKeyGen();
	}

	/**
	 * Updates the address after saving its person info.
	 */
	public void update() {
		// Saved first for the same reason as on insert, so the updated address points at the saved
		// person info.
		savePersonInfo();
		super.update();
	}

	private void savePersonInfo() {
		// With no cached person info, PERSON_INFO_KEY is left as it is.
		if (personInfo != null) {
			personInfo.updateRecursive();
			// The key is copied only after updateRecursive, so the address names the row just
			// saved.
			setColumnValue("PERSON_INFO_KEY", personInfo.getPrimaryKey());
		}
	}

	/** PERSON_INFO_KEY. */
	public String getPerson_Info_Key() {
		return getString("PERSON_INFO_KEY");
	}

	/**
	 * The address with its PersonInfo child when the template names one.
	 */
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {
		YFCElement e = super.getXML(doc, template, elementName);
		YFCElement personTemplate = template == null ? null : template.getChildElement("PersonInfo");
		// A child is added only when the template names PersonInfo and the key is set; a key with
		// no row adds nothing.
		if (personTemplate != null && getPerson_Info_Key() != null) {
			// The row is read afresh by PERSON_INFO_KEY and the cached person info is not used, so
			// changes read by readXML but not yet saved do not show.
			YFS_Person_Info p = YFS_Person_InfoDBHome.getInstance().selectWithPK(getDBContext(), getPerson_Info_Key());
			if (p != null) {
				e.appendChild(p.getXML(doc, personTemplate, "PersonInfo"));
			}
		}
		return e;
	}
}
