/*
 * Applies GDPR restriction records to four entity types: person info, customer payment method,
 * customer contact and auth answer. On their AFTER_GET_XML extension points it blanks restricted
 * attributes in the generated XML when the entity has a restriction record. On their
 * BEFORE_DB_DELETE extension points it deletes that restriction record so it goes along with the
 * entity. Both paths use the same instanceof chain, and other names or context types are ignored.
 */
package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.dbi.PLT_Auth_Answer;
import com.pelmevel.shared.dbi.YFS_Customer_Contact;
import com.pelmevel.shared.dbi.YFS_Customer_Payment_Method;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.gdpr.YCPGDPRDataManager;
import com.pelmevel.yfc.dblayer.YFCEPGetXMLContent;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * YSCGDPRRestrictionHandlerEP -- Handle restrictions for GDPR business logic 
 *
 */
public class YSCGDPRRestrictionHandlerEP implements YCPExtension {
    private static YFCLogCategory cat = YFCLogCategory.instance(YSCGDPRRestrictionHandlerEP.class);
    
    public YSCGDPRRestrictionHandlerEP() {
    }
    
    @Override
    public void contribute(YFSContext env, String name, Object oEleGetListOut) {
    	
    	// Both the context type and the extension point name must match; a matching name with the
    	// wrong context type falls through to the delete branch test and then does nothing.
    	if (oEleGetListOut instanceof YFCEPGetXMLContent 
    			&& (name.equals("dbclasses.YFS_Person_Info.AFTER_GET_XML")
        				|| name.equals("dbclasses.YFS_Customer_Payment_Method.AFTER_GET_XML")
        				|| name.equals("dbclasses.YFS_Customer_Contact.AFTER_GET_XML")
        				|| name.equals("dbclasses.PLT_Auth_Answer.AFTER_GET_XML"))) {
    		
    		// entity is the record being rendered, and retVal is the XML element built for it,
    		// which is modified in place.
    		YFCEPGetXMLContent obj = (YFCEPGetXMLContent) oEleGetListOut;
    		restrictPIAttributes(obj.entity, obj.retVal);
    	} else if(oEleGetListOut instanceof YFCEntity && (name.equals("dbclasses.YFS_Person_InfoDBHome.BEFORE_DB_DELETE")
    				|| name.equals("dbclasses.YFS_Customer_Payment_MethodDBHome.BEFORE_DB_DELETE")
    				|| name.equals("dbclasses.YFS_Customer_ContactDBHome.BEFORE_DB_DELETE")
    				|| name.equals("dbclasses.PLT_Auth_AnswerDBHome.BEFORE_DB_DELETE"))) {
    		
    		deleteGDPRRestriction((YFCEntity) oEleGetListOut);    		
    	}
    }

	/**
	 * A void restriction means there is nothing to remove, and entities of other types pass
	 * through untouched.
	 */
	private void deleteGDPRRestriction(YFCEntity<?> entityObj) {
		
		if(entityObj instanceof YFS_Customer_Contact) {
			
			if(!YFCCommon.isVoid(((YFS_Customer_Contact) entityObj).getCustomerContactRestriction())) {
				// Remove the restriction entry along with the contact
				((YFS_Customer_Contact) entityObj).getCustomerContactRestriction().delete();
			}
		} else if(entityObj instanceof YFS_Person_Info) {
			
			if(!YFCCommon.isVoid(((YFS_Person_Info) entityObj).getPersonInfoRestriction())) {
				// Remove the restriction entry along with the person info
				((YFS_Person_Info) entityObj).getPersonInfoRestriction().delete();
			}
		} else if(entityObj instanceof YFS_Customer_Payment_Method) {
			
			if(!YFCCommon.isVoid(((YFS_Customer_Payment_Method) entityObj).getCustomerPaymentMethodRestriction())) {
				// Remove the restriction entry along with the payment method
				((YFS_Customer_Payment_Method) entityObj).getCustomerPaymentMethodRestriction().delete();
			}
		} else if(entityObj instanceof PLT_Auth_Answer) {
			
			if(!YFCCommon.isVoid(((PLT_Auth_Answer) entityObj).getAuthAnswerRestriction())) {
				// Remove the restriction entry along with the auth answer
				((PLT_Auth_Answer) entityObj).getAuthAnswerRestriction().delete();
			}
		}
		
	}
	
	/**
	 * Restrict reading PI attributes for restricted users.
	 * Attributes are set as blank, so the output carries no value for them.
	 * @param entityObj
	 * @param retVal
	 */
	private void restrictPIAttributes(YFCEntity<?> entityObj, YFCElement retVal) {
		
		// The presence of a restriction record alone decides whether blanking happens; which
		// attributes are blanked is left to YCPGDPRDataManager.
		if(entityObj instanceof YFS_Customer_Contact) {
			
			if(!YFCCommon.isVoid(((YFS_Customer_Contact) entityObj).getCustomerContactRestriction())) {
				YCPGDPRDataManager.setRestrictedAttributesAsBlank(entityObj, retVal);
			}
			
		} else if(entityObj instanceof YFS_Person_Info) {
			
			if(!YFCCommon.isVoid(((YFS_Person_Info) entityObj).getPersonInfoRestriction())) {
				YCPGDPRDataManager.setRestrictedAttributesAsBlank(entityObj, retVal);
			}
		} else if(entityObj instanceof YFS_Customer_Payment_Method) {
			
			if(!YFCCommon.isVoid(((YFS_Customer_Payment_Method) entityObj).getCustomerPaymentMethodRestriction())) {
				YCPGDPRDataManager.setRestrictedAttributesAsBlank(entityObj, retVal);
			}
		} else if(entityObj instanceof PLT_Auth_Answer) {
			
			if(!YFCCommon.isVoid(((PLT_Auth_Answer) entityObj).getAuthAnswerRestriction())) {
				YCPGDPRDataManager.setRestrictedAttributesAsBlank(entityObj, retVal);
			}
		}		
	}	
}
