package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Customer_Contact;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Buyer data access: a buyer, consumer or anonymous user may write the rows whose buyer column
 * (usage BUYER) is the user's organization, or whose customer column (usage CUSTOMER) is the
 * customer the user is a contact of, or whose contact column (usage CONTACTID) is that contact.
 */
public class YSCDataAccessBuyer {

	/**
	 * True when the user may write the entity: see the class comment.
	 */
	public static boolean checkBuyerAccessRules(YFSContext oEnv, Entity _Entity, YFCEntity oEntityObject,
			YSCDataAccessPolicyEntityUtil oAccessPolicy, YSCDataAccessPolicyUtil oPolicyUtil) {
		YFS_User oUser = oPolicyUtil.getDataAccessUser(oEnv);
		if (oUser == null) {
			return false;
		}
		// The organization check runs first, so a match there never loads the user's customer
		// contacts.
		if (oPolicyUtil.isColumnValueIn(oEntityObject, oAccessPolicy.getColumnsByDSUsageType("BUYER"),
				oPolicyUtil.getUserOrganizations(oUser, false))) {
			return true;
		}
		Set<String> customers = new HashSet<String>();
		Set<String> contacts = new HashSet<String>();
		// One login may be the contact of several customers; every contact and its customer count.
		List<YFS_Customer_Contact> l = YSCFactory.getInstance().getCustomerContact(oEnv, oUser.getLoginid());
		for (YFS_Customer_Contact c : l) {
			contacts.add(c.getCustomer_Contact_ID());
			YFS_Customer customer = c.getCustomer();
			// A contact without a customer still grants access through its contact ID.
			if (customer != null) {
				customers.add(customer.getCustomer_ID());
			}
		}
		return oPolicyUtil.isColumnValueIn(oEntityObject, oAccessPolicy.getColumnsByDSUsageType("CUSTOMER"), customers)
				|| oPolicyUtil.isColumnValueIn(oEntityObject, oAccessPolicy.getColumnsByDSUsageType("CONTACTID"), contacts);
	}
}
