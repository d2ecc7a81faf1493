/*
 * Walks a data security group hierarchy and reads its customer access mode. The parent and child
 * lists are built by recursive helpers that add groups to one shared list created by the public
 * method. The access checks compare the mode against two fixed constants.
 */
package com.pelmevel.ysc.customutil;

import com.pelmevel.shared.dbext.YSCTeamCustomDBUtil;
import com.pelmevel.shared.dbi.YFS_Data_Security_Group;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contains the Implementation for the custom method of YFS_Data_Security_GroupImpl
 */
public class YSCTeamCustomDBUtilImpl implements YSCTeamCustomDBUtil {


	private static YFCLogCategory cat = YFCLogCategory
    .instance(YSCTeamCustomDBUtilImpl.class);

	
	public List getParentTeamList(YFS_Data_Security_Group oDSG){
		List colParentTeams = new ArrayList();
		appendParentTeams(oDSG, colParentTeams);		
		return colParentTeams;
	}
	
	/**
	 * Climbs one parent per call, so the list holds ancestors nearest first and stops at the first
	 * void parent.
	 */
	private void appendParentTeams(YFS_Data_Security_Group oDSG, List colParentTeams){
		if(YFCCommon.isVoid(oDSG)){
			return;
		}
		YFS_Data_Security_Group oParentDSG = oDSG.getParent_Data_Security_Group();
		if(!YFCCommon.isVoid(oParentDSG)){
			colParentTeams.add(oParentDSG);
		}
		appendParentTeams(oParentDSG, colParentTeams);
	}
	
	public List getChildTeamList(YFS_Data_Security_Group oDSG){
		List colchildTeams = new ArrayList();
		appendChildTeams(oDSG, colchildTeams);
		return colchildTeams;
	}
	
	/**
	 * Adds groups depth-first in pre-order: each child is followed immediately by all of its own
	 * descendants.
	 */
	private void appendChildTeams(YFS_Data_Security_Group oDSG, List colChildTeams){
		if(YFCCommon.isVoid(oDSG)){
			return;
		}
		List childrenList = oDSG.getSubDataSecurityGroupList();
		for(Iterator iter = childrenList.iterator(); iter.hasNext();){
			YFS_Data_Security_Group oChildDSG =(YFS_Data_Security_Group)iter.next();
			colChildTeams.add(oChildDSG);
			appendChildTeams(oChildDSG, colChildTeams);
		}
	}

    public boolean isCustomerAccessRestricted(YFS_Data_Security_Group value) {
    	if (cat.isDebugEnabled()) {
    		cat.debug("Customer Access is "+value.getCustomer_Access_Mode());
    	}
        // Only the exact restricted constant counts; any other mode, including null, gives false.
        if ( YFCCommon.equals( "YCP_DATA_SECURITY_ACCESS_RESTRICTED", value.getCustomer_Access_Mode()  )) {
            return true;
        }
        return false;
    }
    
    public boolean isLeaf(YFS_Data_Security_Group value) {
        if (value.getSubDataSecurityGroupList().size() == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns false for every group, whatever its parent.
     */
    public boolean isRoot(YFS_Data_Security_Group value) {
        return false;
    }
    public boolean isCustomerAccessNormal(YFS_Data_Security_Group value) {
    	if (cat.isDebugEnabled()) {
    		cat.debug("Customer Access is "+value.getCustomer_Access_Mode());
    	}
        if ( YFCCommon.equals( "YCP_DATA_SECURITY_ACCESS_NORMAL", value.getCustomer_Access_Mode()  )) {
            return true;
        }
        return false;
    }
    
}
