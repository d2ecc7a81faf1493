package com.pelmevel.ysc.customutil;

import com.ibm.sterling.Utils;
import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbext.YSCUserCustomDBUtil;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Customer_Contact;
import com.pelmevel.shared.dbi.YFS_Data_Access_Policy_Override;
import com.pelmevel.shared.dbi.YFS_Data_Access_Policy_Rules;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Group_List;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.util.YFSAPILiterals;
import com.pelmevel.yfs.util.YFSConsts;
import com.pelmevel.yfs.util.YFSErrors;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyCacheContainer;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YSCUserCustomDBUtilImpl implements YSCUserCustomDBUtil, YFSAPILiterals, YFSErrors, YFSConsts {
	
	/**************************************************************************
	 * This api determines if the user is supervisor.
	 * 
	 * @param oUser
	 * @return
	 *************************************************************************/

	public boolean isSupervisor(YFS_User oUser) {
		// Only "Y" in any case counts as supervisor; every other value gives false. The flag must
		// not be null, since calling equalsIgnoreCase on null throws.
		String sIsSupervisor = oUser.getIs_Supervisor();
		if (sIsSupervisor.equalsIgnoreCase("Y"))
        	return true;
        else 
			return false;
	}

	/**************************************************************************
	 * This api determines if the user is buyer.
	 * 
	 * @param oUser
	 * @return
	 *************************************************************************/

	public boolean isBuyerUser(YFS_User oUser) {
		// get the organization of the user
		String sIsBuyerOrg = oUser.getOrganization().getIs_Buyer();
		// The user must have an organization with a non-null buyer flag. Only "Y" in any case
		// makes the user a buyer.
		if (sIsBuyerOrg.equalsIgnoreCase("Y"))
			return true;
		else
			return false;
	}

	/**************************************************************************
	 * This api determines if the user is seller.
	 * 
	 * @param oUser
	 * @return
	 *************************************************************************/

	public boolean isSellerUser(YFS_User oUser) {
		// get the organization of the user
		String sIsSellerOrg = oUser.getOrganization().getIs_Seller();
		// The user must have an organization with a non-null seller flag. Only "Y" in any case
		// makes the user a seller.
		if (sIsSellerOrg.equalsIgnoreCase("Y"))
			return true;
		else
			return false;
	}
	
	/***********************************************************************************
	 * This api returns a list of users who are subordinates of the user passed in. 
	 * 
	 ************************************************************************************/

	public List getSubUserList(YFS_User oUser) {
		// Returns every descendant, not only direct children, and leaves out the user passed in.
		// The order is depth first: each child is followed by its own subordinates before the next
		// sibling.
		List colSubUsers = new ArrayList();
		appendSubUsers(oUser, colSubUsers);
		return colSubUsers;
	}
	
	/**
	 * Adds to the caller's list in place. The hierarchy must have no cycles, or the recursion
	 * never ends.
	 */
	private void appendSubUsers(YFS_User oUser, List colSubUsers) {
		List childrenList = oUser.getChildren();
		for(Iterator iter=childrenList.iterator();iter.hasNext();) {
			YFS_User oSubUser = (YFS_User) iter.next();
			colSubUsers.add(oSubUser);
			// Now recursively add the sub-sordinates of this child
			appendSubUsers(oSubUser, colSubUsers);
		}
	}

	/**************************************************************************
	 * This api determines if the user is consumer.
	 * 
	 * @param oUser
	 * @return
	 *************************************************************************/

	public boolean isConsumer(YFS_User oUser, YFSContext oEnv) {
		
		boolean isConsumer = false;
		// Results are cached per login and organization as "Y" or "N" strings. For example, login
		// "user1" in organization "ORG1" gives the key "user1::ORG1".
		Map dsgConsumerMap = new HashMap();

		YFS_Organization oUserOrg = oUser.getOrganization();
		
		// Generate key for consumer status map
		String sKey = oUser.getLoginid() + "::" +  oUserOrg.getOrganization_Code();

		// Check from the Data Access Cache Container if the user is a consumer
		YSCDataAccessPolicyCacheContainer dsContainer = YSCDataAccessPolicyCacheContainer.getInstance(oEnv);
		Object obj = dsContainer.get("IS_CONSUMER");
		// The map is kept in the per-context data access cache under IS_CONSUMER. If nothing is
		// stored there yet, a new map is started and stored back on a miss.
		if(!YFCCommon.isVoid(obj))
			dsgConsumerMap = (Map) obj; 
		// A cached "N" is also non-void, so non-consumers are not looked up again either.
		if(!YFCCommon.isVoid(dsgConsumerMap.get(sKey))) {
			String sIsConsumer = (String) dsgConsumerMap.get(sKey);
			if( YFCCommon.equals(sIsConsumer, "Y"))
				isConsumer = true;
		}
		else {
			YFS_Customer_Contact oContact = null;
			// Only users flagged as customers get a contact lookup. Everyone else is cached as
			// "N".
			if(Utils.isTrue(oUser.getIs_Customer()))
				oContact = YSCFactory.getInstance().getCustomerContact(oEnv, oUserOrg.getOrganization_Code(), oUser.getLoginid());
			if (!YFCCommon.isVoid(oContact)) {
				YFS_Customer oCustomer = oContact.getCustomer();
				YFS_Organization oCustBuyerOrg = oCustomer.getBuyerOrganization();
				// A customer whose buyer organization is an enterprise is not a consumer. A
				// customer with no buyer organization counts as a consumer.
				if (!YFCCommon.isVoid(oCustBuyerOrg) && oCustBuyerOrg.isEnterprise())
					dsgConsumerMap.put(sKey, "N");
				else {
					isConsumer = true;
					dsgConsumerMap.put(sKey, "Y");
				}
			}
			else
				dsgConsumerMap.put(sKey, "N");
			// Put IS_CONSUMER map in data security cache
			dsContainer.put("IS_CONSUMER", dsgConsumerMap);
		}
		return isConsumer;
	}

	/**************************************************************************
	 * This api determines if the user is anonymous.
	 * 
	 * @param oUser
	 * @return
	 *************************************************************************/

	public boolean isAnonymousUser(YFS_User oUser, YFSContext oEnv) {
		boolean isAnonymous = false;
		// Cached the same way as consumer status, under IS_ANONYMOUS with the key
		// login::organization.
		Map dsgAnonymousUserMap = new HashMap();

		YFS_Organization oUserOrg = oUser.getOrganization();
		// Generate key for Anonymous status map
		String sKey = oUser.getLoginid() + "::" +  oUserOrg.getOrganization_Code();

		// Check from the Data Access Cache Container if the user is a anonymous
		YSCDataAccessPolicyCacheContainer dsContainer = YSCDataAccessPolicyCacheContainer.getInstance(oEnv);
		Object obj = dsContainer.get("IS_ANONYMOUS");
		if(!YFCCommon.isVoid(obj))
			dsgAnonymousUserMap = (Map) obj;
		if(!YFCCommon.isVoid(dsgAnonymousUserMap.get(sKey))) {
			String sIsAnonymous = (String) dsgAnonymousUserMap.get(sKey);
			if( YFCCommon.equals(sIsAnonymous, "Y"))
				isAnonymous = true;
		}
		else {
			// The user is anonymous if any of their user groups matches the anonymous group key of
			// any policy override.
			YFS_Data_Access_Policy_Rules oDataAccess = YSCDataAccessPolicyUtil.getInstance(oEnv).
				getDataAccessPolicyRules(oEnv);
			List UserGroupListList = oUser.getUser_Group_ListList();
			for(Iterator<YFS_Data_Access_Policy_Override> iter=oDataAccess.getDataAccessPolicyOverrideList().iterator()
					;iter.hasNext();) {
				YFS_Data_Access_Policy_Override oDataAccessOverrd = iter.next();
				for(Iterator i=UserGroupListList.iterator();i.hasNext();) {
					YFS_User_Group_List oUserGroup = (YFS_User_Group_List) i.next();
					if( YFCCommon.equals(oUserGroup.getUsergroup_Key(), oDataAccessOverrd.getAnonymous_Group_Key())){
						isAnonymous = true;
						// This leaves only the inner group loop. The remaining overrides are still
						// scanned, but the result can only stay true.
						break;
					}
				}
			}
			if (isAnonymous)
				dsgAnonymousUserMap.put(sKey, "Y");
			else
				dsgAnonymousUserMap.put(sKey, "N");

			// Put IS_ANONYMOUS map in data security cache
			dsContainer.put("IS_ANONYMOUS", dsgAnonymousUserMap);
		}
		return isAnonymous;
	}

	/***
	 * 
	 * This api will return true if user has permission on the data access policy override resource. Else false.
	 */
	@Override
	public boolean hasOverridePermissions(YFS_User oUser, YFSContext oEnv) {
		// Override permission is checked against this single fixed resource key.
		YFS_Resource r = YFS_ResourceDBHome.getInstance().selectWithPK(oEnv, "YFSSYS00004O09");
		return oUser.hasPermission(r);
	}
}
