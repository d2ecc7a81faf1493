package com.pelmevel.ycp.business.participant;

import com.pelmevel.shared.dbi.YFS_Customer_Contact;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Arrays;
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
		if (oContact == null || oInfo == null || attributesToDefault == null) {
			return;
		}
		Entity contactDef = oContact.getEntity();
		Entity infoDef = oInfo.getEntity();
		for (Object o : attributesToDefault) {
			String name = (String) o;
			Attribute from = contactDef.getAttrForXMLName(name);
			Attribute to = infoDef.getAttrForXMLName("EmailID".equals(name) ? "EMailID" : name);
			if (from == null || to == null || Arrays.asList(Entity.STANDARD_COLUMNS).contains(to.getColumnName())
					|| to.getColumnName().equals(infoDef.getPrimaryKeyAttributes()[0].getColumnName())) {
				continue;
			}
			Object value = oContact.getColumnValue(from.getColumnName());
			if (!YFCCommon.isVoid(value)) {
				oInfo.setColumnValue(to.getColumnName(), value);
			}
		}
	}
}
