package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Customer_Additional_AddressDBHome;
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
		if (personTemplate != null && getPerson_Info_Key() != null) {
			YFS_Person_Info p = YFS_Person_InfoDBHome.getInstance().selectWithPK(getDBContext(), getPerson_Info_Key());
			if (p != null) {
				e.appendChild(p.getXML(doc, personTemplate, "PersonInfo"));
			}
		}
		return e;
	}
}
