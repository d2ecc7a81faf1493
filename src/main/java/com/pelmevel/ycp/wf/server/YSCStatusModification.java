/*
 * Static helpers that report which status modification types are disallowed and build the
 * condition document used by the parent class's checks. The validity methods test each
 * modification type and map every failing type to the statuses whose allow value is "02". The
 * entity-based overloads first build a condition document from the entity, using a template picked
 * by table name, and pass its root to YCPStatusModificationForGroups. The template is registered
 * on the context if no template is registered under its name, and the current user's primary group
 * is added as CurrentUserRole when the template root asks for it.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbi.YFS_Order_Release_Status;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Group_List;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YSCStatusModification extends YCPStatusModificationForGroups
{

    public YSCStatusModification()
    {
    }

    public static Map areModificationsValid(YFSContext oEnv, Collection colModTypes, String sModLevel, String sEnterpriseCode, String sDocumentType, String sBaseProcessType, List colStatus, boolean bIsOverrideMode, YFCElement entityGetXML)
    {
        // The process type key is resolved from document type and base process type, then the
        // key-based overload does the work.
        String sProcessTypeKey = YCPStatusModification.getProcessType(oEnv, sDocumentType, sBaseProcessType);
        return areModificationsValid(oEnv, colModTypes, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, bIsOverrideMode, entityGetXML);
    }

    /**
     * Valid types are absent from the result, so an empty map means every type passed; the
     * disallowed status list is rebuilt for each failing type.
     */
    public static Map areModificationsValid(YFSContext oEnv, Collection colModTypes, String sModLevel, String sEnterpriseCode, String sProcessTypeKey, List colStatus, boolean bIsOverrideMode, YFCElement entityGetXML)
    {
        Map colDisAllowedModTypes = new HashMap();
        String sModType;
        for(Iterator<String> oIter = colModTypes.iterator(); oIter.hasNext();)
        {
            sModType = (String)oIter.next();
            boolean bIsValid = isModificationValidForStatusList(oEnv, sModType, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, bIsOverrideMode, entityGetXML);
            if(!bIsValid)
                populateDisAllowedModTypesMapForStatusList(sModType, colStatus, colDisAllowedModTypes);
        }

        return colDisAllowedModTypes;
    }

    public static Map areModificationsValidForApplicableGroupsByEnterprise(YFSContext oEnv, Collection colModTypes, String sModLevel, String sEnterpriseCode, String sDocumentType, String sBaseProcessType, List colStatus, boolean bIsOverrideMode, Map applicableGroupsByEnterprise)
    {
        String sProcessTypeKey = YCPStatusModification.getProcessType(oEnv, sDocumentType, sBaseProcessType);
        return areModificationsValidForApplicableGroupsByEnterprise(oEnv, colModTypes, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, bIsOverrideMode, applicableGroupsByEnterprise);
    }

    /**
     * Same check as areModificationsValid, but validity is judged against the enterprise-to-groups
     * map instead of entity XML, and the loop is timed under the method name.
     */
    public static Map areModificationsValidForApplicableGroupsByEnterprise(YFSContext oEnv, Collection<String> colModTypes, String sModLevel, String sEnterpriseCode, String sProcessTypeKey, 
    		List colStatus, boolean bIsOverrideMode, Map applicableGroupsByEnterprise)
    {
    	cat.beginTimer("areModificationsValidForApplicableGroupsByEnterprise");
        Map colDisAllowedModTypes = new HashMap();
        for(String sModType :colModTypes)
        {
            boolean bIsValid = isModificationValidForStatusListForApplicableGroupsByEnterprise(oEnv, sModType, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, bIsOverrideMode, applicableGroupsByEnterprise);
            if(!bIsValid)
                populateDisAllowedModTypesMapForStatusList(sModType, colStatus, colDisAllowedModTypes);
        }


        cat.endTimer("areModificationsValidForApplicableGroupsByEnterprise");
        return colDisAllowedModTypes;
    }

    private static void populateDisAllowedModTypesMapForStatusList(String sModType, List colStatus, Map colDisAllowedModTypes)
    {
        List disAllowedStatusList = getDisAllowedStatusList(colStatus);
        colDisAllowedModTypes.put(sModType, disAllowedStatusList);
    }

    /**
     * Keeps only statuses whose allow value equals "02", in input order; e.g. allow values "02",
     * "05", "02" keep the first and third.
     */
    public static List getDisAllowedStatusList(List<YFS_Order_Release_Status> colStatus)
    {
        List<YFS_Order_Release_Status> disAllowedStatus = new ArrayList();
        Iterator<YFS_Order_Release_Status> itr = colStatus.iterator();
        while(itr.hasNext())
        {
            YFS_Order_Release_Status oStatus = itr.next();
            if(YFCCommon.equals(oStatus.getAllowValue(), "02"))
                disAllowedStatus.add(oStatus);
        }

        return disAllowedStatus;
    }

    public static YFCElement getAllowedModificationTypesElement(YFSContext oEnv, YFCDocument oDoc, String sModLevel, String sEnterpriseCode, String sProcessTypeKey, List colStatus, YFCEntity entity)
    {
    	// A new condition document is built from the entity on every call, as in the overloads
    	// below.
    	YFCDocument conditionDoc = loadConditionXMLforStatusMod(oEnv, entity);
        return YCPStatusModificationForGroups.getAllowedModificationTypesElement(oEnv, oDoc, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, conditionDoc.getDocumentElement());
    }

    public static Map getAllowedModificationTypesMap(YFSContext oEnv, String sModLevel, String sEnterpriseCode, String sProcessTypeKey, List colStatus, YFCEntity entity)
    {
    	YFCDocument conditionDoc = loadConditionXMLforStatusMod(oEnv, entity);
        return YCPStatusModificationForGroups.getAllowedModificationTypesMap(oEnv, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, conditionDoc.getDocumentElement());
        
    }

    public static boolean isModificationValidForStatus(YFSContext oEnv, String sModType, String sModLevel, String sEnterpriseCode, String sDocumentType, String sBaseProcessType, String sStatus, boolean bIsOverrideMode, YFCEntity entity)
    {
    	YFCDocument conditionDoc = loadConditionXMLforStatusMod(oEnv, entity);
        return YCPStatusModificationForGroups.isModificationValidForStatus(oEnv, sModType, sModLevel, sEnterpriseCode, sDocumentType, sBaseProcessType, sStatus, bIsOverrideMode, conditionDoc.getDocumentElement());
    }

    public static boolean isModificationValidForStatus(YFSContext oEnv, String sModType, String sModLevel, String sEnterpriseCode, String sProcessTypeKey, String sStatus, boolean bIsOverrideMode, YFCEntity entity)
    {
    	YFCDocument conditionDoc = loadConditionXMLforStatusMod(oEnv, entity);
        return YCPStatusModificationForGroups.isModificationValidForStatus(oEnv, sModType, sModLevel, sEnterpriseCode, sProcessTypeKey, sStatus, bIsOverrideMode, conditionDoc.getDocumentElement());
    }
    
    /**
     * Fails if the table has no mapped template name, since the template lookup and registration
     * then use a null name.
     */
    public static YFCDocument loadConditionXMLforStatusMod(YFSContext oEnv, YFCEntity entity) {
    	String sConditionTemplate = getConditionTemplateNameForEntityTableName(entity.getTableName());
    	YFCDocument conditionTemplate = YCPTemplateManager.getInstance().getResourceTemplate(oEnv, sConditionTemplate, null, new HashMap());
    	// An already registered template under this name is left in place; the newly loaded one is
    	// used only to shape the entity XML.
    	if(oEnv.getApiTemplate(sConditionTemplate) == null) {
			oEnv.setApiTemplate(sConditionTemplate, conditionTemplate.getDocument());
		}

		YFCDocument conditionDoc = YFCDocument.createDocument();
		// Any root already present is removed so the entity element can be appended as the single
		// root.
		if (conditionDoc.hasChildNodes()){
			conditionDoc.removeChild(conditionDoc.getDocumentElement());
		}
		YFCElement templateRoot = conditionTemplate.getDocumentElement();
		YFCElement conditionElement = entity.getXML(conditionDoc, templateRoot);
		// CurrentUserRole is added only when the template root carries that attribute; the value
		// is null when the user cannot be resolved.
		if( templateRoot != null && templateRoot.hasAttribute("CurrentUserRole")) {
			conditionElement.setAttribute("CurrentUserRole", getCurrentUserRole(oEnv));
		}
		conditionDoc.appendChild(conditionElement);
		return conditionDoc;
    }
    
    /**
     * Returns null when the context has no user id or no user is found; otherwise the primary user
     * group id.
     */
    public static String getCurrentUserRole(YFSContext oEnv) {
		String sCurrentUserRole = null;
		String userId = oEnv.getUserID();
		if (!YFCObject.isVoid(userId)) {
			YFS_User oUser = YSCFactory.getInstance().getUser(oEnv, userId, false);
			if(oUser != null ) {
				sCurrentUserRole = getPrimaryUserGroup(oEnv, oUser);
			}
		}
		return sCurrentUserRole;
	}

	/**
	 * One group is returned regardless of its primary flag; with several, the first marked
	 * Is_Primary "Y" wins, else the first in the list, e.g. [G1 N, G2 Y] gives G2 and [G1 N, G2 N]
	 * gives G1. No groups gives "".
	 */
	public static String getPrimaryUserGroup(YFSContext oEnv, YFS_User oUser) {
		List<YFS_User_Group_List> usersUserGroups = oUser.getUser_Group_ListList();
		if (usersUserGroups != null && usersUserGroups.size() > 0) {
			YFS_User_Group_List usersUserGroup =  usersUserGroups.get(0);
			if(usersUserGroups.size() > 1) {
				for (YFS_User_Group_List usersUG : usersUserGroups) {
					if (YFCObject.equals("Y", usersUG.getIs_Primary())) {
						return usersUG.getUserGroup().getUsergroup_Id();
					}
				}
			}
			return usersUserGroup.getUserGroup().getUsergroup_Id();
		}
		return "";		
	}

    /**
     * Maps base table names to condition template names; filled once by the static block below and
     * only read afterwards.
     */
    private static HashMap<String, String> mapConditionTemplateReference = new HashMap();
    static{

    	mapConditionTemplateReference.put("YFS_WORK_ORDER", "WORK_ORDER_STATUS_MOD_CONDITION");
    	mapConditionTemplateReference.put("YFS_COUNT_REQUEST", "COUNT_STATUS_MOD_CONDITION");
    	mapConditionTemplateReference.put("YFS_LOAD", "LOAD_STATUS_MOD_CONDITION");
    	mapConditionTemplateReference.put("YFS_SHIPMENT", "SHIPMENT_STATUS_MOD_CONDITION");
    	mapConditionTemplateReference.put("YFS_ORDER_HEADER", "ORDER_STATUS_MOD_CONDITION");
    	mapConditionTemplateReference.put("YFS_RECEIPT_HEADER", "RECEIPT_STATUS_MOD_CONDITION");
    	mapConditionTemplateReference.put("YFS_NEGOTIATION_HDR", "NEGOTIATION_STATUS_MOD_CONDITION");
    	mapConditionTemplateReference.put("YFS_SHIPMENT_CONTAINER", "SHIPMENT_CONTAINER_STATUS_MOD_CONDITION");
    }

	/**
	 * Used only by the timer calls around the enterprise-groups validity loop.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCStatusModification.class);


	
	/**
	 * Example: YFS_SHIPMENT_H is not mapped, so the text after its last "_H" is dropped to give
	 * YFS_SHIPMENT, which maps to SHIPMENT_STATUS_MOD_CONDITION. Unmapped names that do not end in
	 * _H return null.
	 */
	public static String getConditionTemplateNameForEntityTableName(String tableName) {

		String sReturn = mapConditionTemplateReference.get(tableName);

		// history tables fall back to the template of their base table
		if(YFCCommon.isVoid(sReturn) && (tableName).endsWith("_H")){
			sReturn = mapConditionTemplateReference.get(tableName.substring(0,tableName.lastIndexOf("_H")));
		}

		return sReturn;
	}

}
