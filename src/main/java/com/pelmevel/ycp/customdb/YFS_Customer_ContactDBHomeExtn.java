package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;

/**
 * The customer contact home's extension, installed when the class is loaded: a contact saved
 * without a CustomerContactID takes its UserID as its ID.
 */
public class YFS_Customer_ContactDBHomeExtn implements YCPExtension {

	static {
		// One instance serves both points. It is registered only when this class is loaded.
		YFS_Customer_ContactDBHomeExtn extn = new YFS_Customer_ContactDBHomeExtn();
		YCPExtensionPointRegistry.getInstance().registerExtension("dbclasses.YFS_Customer_Contact.BEFORE_INSERT", extn);
		YCPExtensionPointRegistry.getInstance().registerExtension("dbclasses.YFS_Customer_Contact.BEFORE_UPDATE", extn);
	}

	/**
	 * Gives a contact without a CustomerContactID its UserID.
	 */
	public void contribute(YFSContext ctx, String extensionPoint, Object context) {
		YFCEntity<?> contact = (YFCEntity<?>) context;
		// Needs both a void ID and a non-void UserID, so an existing ID is never overwritten and a
		// void UserID is not copied.
		if (YFCObject.isVoid(contact.getXMLValue("CUSTOMER_CONTACT_ID")) && !YFCObject.isVoid(contact.getXMLValue("USER_ID"))) {
			contact.setColumnValue("CUSTOMER_CONTACT_ID", contact.getXMLValue("USER_ID"));
		}
	}
}
