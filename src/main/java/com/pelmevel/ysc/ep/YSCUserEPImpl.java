/*
 * Checks user records at four kinds of extension point. Before a user is inserted or updated, it
 * checks its delegate list for circular hierarchies and then assigns a unique primary delegate.
 * After user XML is read with IsCustomer set to Y, it clears the customer flag when no customer
 * contacts exist for the user's ID. Any other extension point is treated as a login check, which
 * refuses login for a customer whose contact has aggregate status "30". A timer wraps every
 * branch.
 */
package com.pelmevel.ysc.ep;

import com.ibm.sterling.Utils;
import com.pelmevel.shared.dbi.YFS_Customer_Contact;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Delegate;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.ycp.customdb.YFS_UserImpl;
import com.pelmevel.ycp.em.server.YCPUserUtils;
import com.pelmevel.yfc.dblayer.YFCEPReadXMLContent;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;

import java.util.List;

public class YSCUserEPImpl implements YCPExtension {

	private static YFCLogCategory cat =
		YFCLogCategory.instance(YSCUserEPImpl.class);

	public YSCUserEPImpl() {
	}

	public void contribute(YFSContext oEnv, String extensionPoint, Object context) {
		try {
			cat.beginTimer("YSCUserEPImpl.contribute");
			cat.verbose("BEGIN YSCUserEPImpl.contribute");
		    // Insert and update run the same delegate checks, in this order: the circular
		    // dependency check comes before the primary delegate is assigned.
		    if (YFCCommon.equals("dbclasses.YFS_User.BEFORE_INSERT", extensionPoint)||(YFCCommon.equals("dbclasses.YFS_User.BEFORE_UPDATE", extensionPoint))){
                YFS_User oUser = (YFS_User) context;
                List<YFS_User_Delegate> userDelegateList=oUser.getUserDelegateList();
                YCPUserUtils.validateUserDelegateHierarchyCircularDependency(userDelegateList);
                YCPUserUtils.validateAndAssignUniquePrimaryDelegate(userDelegateList);
		    }else if (YFCCommon.equals("dbclasses.YFS_User.AFTER_READ_XML", extensionPoint)) {
		    	YFCEPReadXMLContent readXMLContext=(YFCEPReadXMLContent) context;
		    	YFCElement element = readXMLContext.element;
		    	 // Only input that sets IsCustomer to Y, in any letter case, is checked; any other
		    	 // read leaves the entity as it is.
		    	 if( element != null && element.hasAttribute("IsCustomer") &&
			        	        "Y".equalsIgnoreCase(element.getAttribute("IsCustomer"))){
		    	  YFS_User oldentity=null;
			 if (!YFCCommon.isVoid(readXMLContext.oldEntity)) {
			oldentity=(YFS_User)readXMLContext.oldEntity;
			}
			YFS_User entity=(YFS_User)readXMLContext.entity;

			 // A stored user that was not a customer keeps the new customer flag only if contacts
			 // exist for its stored login ID; otherwise the incoming entity's flag is set to null.
			 if((!YFCCommon.isVoid(oldentity) && !oldentity.isNewRecord() &&  
			   !Utils.isTrue(oldentity.getIs_Customer())) ){
			if (!YFCCommon.isVoid(oldentity.getLoginid())) {
				List<YFS_Customer_Contact> oContacts =YSCFactory.getInstance().getCustomerContact(oEnv,oldentity.getLoginid());
					if (YFCCommon.isVoid(oContacts) || oContacts.size()<=0){
						 entity.setIs_Customer(null);
					}
			
			}
		}else if( !YFCCommon.isVoid(oldentity) && oldentity.isNewRecord()){
			String UserID=null;

			if (!YFCCommon.isVoid(entity.getLoginid())) {
				UserID=entity.getLoginid();
			}else if (!YFCCommon.isVoid(entity.getDisplay_User_ID())) {
				 YFCDataBuf buff = new YFCDataBuf();
				 String isGlobalUser= YSCRuleCacheManager.getInstance().getRuleValue(oEnv,buff,"GLOBAL_USER","IS_GLOBAL_USER");
				 if(YFCCommon.equals("Y",isGlobalUser)){
					UserID=entity.getDisplay_User_ID();
				 }
			}
			if (!YFCCommon.isVoid(UserID)) {
				List<YFS_Customer_Contact> oContacts =YSCFactory.getInstance().getCustomerContact(oEnv,UserID);
					if (YFCCommon.isVoid(oContacts) || oContacts.size()<=0){
						 entity.setIs_Customer(null);
					}

				
			}
		}}
		}else{
		// Every other extension point is handled as a login check, so the context must be an
		// AllowLoginContext here.
		YFS_UserImpl.AllowLoginContext loginContext=(YFS_UserImpl.AllowLoginContext) context;
					if( Utils.isTrue(loginContext.user.getIs_Customer())){
						String sUser = loginContext.user.getLoginid(); 
						String sEnterpriseCode = loginContext.user.getOrganization().getPrimary_Enterprise_Key();
						YFS_Customer_Contact oContact = YSCFactory.getInstance().getCustomerContact(oEnv,sEnterpriseCode,sUser);
						// A missing contact leaves allowLogin unchanged; only a contact found by
						// primary enterprise and login ID whose aggregate status is "30" blocks
						// login.
						if((oContact != null && YFCCommon.equals(oContact.getAggStatus(),"30"))){
								loginContext.allowLogin=false;
						}
					}
        
		}
		} finally {
			// Ending the timer in finally closes it even when a delegate validation throws.
			cat.endTimer("YSCUserEPImpl.contribute");
		}
	}
}
