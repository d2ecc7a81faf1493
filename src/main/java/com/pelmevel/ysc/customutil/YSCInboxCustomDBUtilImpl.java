package com.pelmevel.ysc.customutil;

import com.pelmevel.shared.dbext.YSCInboxCustomDBUtil;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Inbox;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.core.YFSObject;
import com.pelmevel.yfs.util.YFSAPILiterals;
import com.pelmevel.yfs.util.YFSConsts;
import com.pelmevel.yfs.util.YFSErrors;

/**
 * Customization Framework - Sample code demonstrating how to extend or customize
 * out of the box Functionality of YFS_Inbox DB Object.
 */
public class YSCInboxCustomDBUtilImpl implements YFSAPILiterals, YFSErrors,
		YFSConsts, YSCInboxCustomDBUtil {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YSCInboxCustomDBUtilImpl.class);

	/**
	 * Returns the customer_master_org_code of the enterprise in which the
	 * customer was created/assigned to.
	 * 
	 * @param inbox
	 * @param context
	 * @return
	 */
	public String getCustomerMasterOrganizationCode(YFS_Inbox inbox, YFSContext context)
	{
		String retVal = null;
		// The order header key wins over the inbox's own enterprise key; the latter is used only
		// when no order is linked.
		if (!YFSObject.isVoid(inbox.getOrder_Header_Key())){
			String enterpriseKey = inbox.getOrderHeader().getEnterprise_Key();
			retVal = getCustomerOrgForEnterprise(context,enterpriseKey);
		}
		else		    
			if (!YFSObject.isVoid(inbox.getEnterprise_Key())){
		retVal = getCustomerOrgForEnterprise(context, inbox.getEnterprise_Key());
		    }
			// Null when the inbox has neither an order header key nor an enterprise key.
			return retVal;
	}

	private String getCustomerOrgForEnterprise(YFSContext context, String key){
		// The organization lookup's result is dereferenced directly, so an enterprise key with no
		// matching organization throws instead of returning null.
		return YCPFactory.getInstance().getOrganization(context, key)
				.getCustomer_Master_Org_Code();
	}

	/**
	 * Gets the bill to customer for the CustomerID set in the order. If a
	 * CustomerID is not present then returns null.
	 * 
	 * @param inbox
	 * @param context
	 * @return
	 */
	public YFS_Customer getBillToCustomer(YFS_Inbox inbox, YFSContext context) {

		YFS_Customer customer = null;
		String customerId = inbox.getBill_To_Id();

		/**
		 * Do not proceed if there is no customer set.
		 */
		if (!YFSObject.isVoid(customerId)) {
			// The customer ID alone is not enough; the customer is looked up under the master
			// organization of the order's or inbox's enterprise.
			String customerMasterOrgCode = getCustomerMasterOrganizationCode(
					inbox, context);

			// Without a master organization code no lookup is attempted and the result stays null.
			if (!YFSObject.isVoid(customerMasterOrgCode)) {
				if (cat.isVerboseEnabled()) {
					cat.verbose("Fetching detals for CustomerID "
							+ inbox.getBill_To_Id()
							+ " defined under Organization "
							+ customerMasterOrgCode);
				}
				customer = YSCFactory.getInstance().getCustomer(context,
						customerMasterOrgCode, inbox.getBill_To_Id(), "");
			}
		}
		return customer;
	}

	/**
	 * Returns customer's details in the form of an XML which matches the
	 * pTemplate passed in.
	 * 
	 * @param inbox
	 * @param context
	 * @param pDoc
	 * @param pTemplate
	 * @return
	 */
	public YFCElement getBillToCustomerXML(YFS_Inbox inbox, YFSContext context,
			YFCDocument pDoc, YFCElement pTemplate) {

		YFCElement retVal = null;

		YFS_Customer customer = getBillToCustomer(inbox, context);

		// A null customer, from no bill-to ID or no master organization, yields a null element
		// rather than an empty one.
		if (!YFSObject.isVoid(customer)) {
			cat.verbose("Invoking getXML");
			retVal = customer.getXML(pDoc, pTemplate);
		}

		return retVal;
	}
}
