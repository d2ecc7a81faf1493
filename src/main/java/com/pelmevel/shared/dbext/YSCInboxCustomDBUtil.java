package com.pelmevel.shared.dbext;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Inbox;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * The custom methods of YFS_Inbox, answered by a replaceable implementation.
 */
public interface YSCInboxCustomDBUtil {

	/** The customer master organization of the inbox's order or enterprise. */
	String getCustomerMasterOrganizationCode(YFS_Inbox inbox, YFSContext context);

	/** The bill-to customer of the inbox, null when none. */
	YFS_Customer getBillToCustomer(YFS_Inbox inbox, YFSContext context);

	/** The bill-to customer's XML after the template, null when none. */
	YFCElement getBillToCustomerXML(YFS_Inbox inbox, YFSContext context, YFCDocument pDoc, YFCElement pTemplate);
}
