/*
 * Business logic for a change-project record: status checks against fixed status codes, moving its
 * change requests between statuses, approval and publish, and access checks. Change requests come
 * from getChange_RequestList, which also keys and caches them; approve, reject, makeOpenFromDraft
 * and publish then change their statuses. Entity-change and entity-lock rows are found by
 * CHANGE_PROJECT_KEY. When colonies are enabled, each query is repeated once per supported table
 * type inside a pushed pool-resolver partition. Lock level and sync time come from the
 * enterprise's CHANGE_PROJECT rules.
 */
package com.pelmevel.ysc.customdb;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.YFS_Change_ProjectDBHome;
import com.pelmevel.shared.dbclasses.YFS_Change_RequestDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entity_ChangeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entity_LockDBHome;
import com.pelmevel.shared.dbi.YFS_Change_Project;
import com.pelmevel.shared.dbi.YFS_Change_Project_Approver;
import com.pelmevel.shared.dbi.YFS_Change_Request;
import com.pelmevel.shared.dbi.YFS_Entity_Change;
import com.pelmevel.shared.dbi.YFS_Entity_Lock;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Group_List;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.shared.ysc.YSCTransactionCache;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.business.datasync.YSCDataSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YFS_Change_ProjectImpl
    extends YFS_Change_Project {
  @Override
  public boolean isDefaultChangeProject() {
    // Compares the key with "DEFAULT"; publish instead tests the change_Project_ID field against
    // the same value.
    return YFCObject.equals("DEFAULT",getChange_Project_Key());
  }  
  
  @Override
  public void throwException(String errorCode) {
    // Always throws. The exception carries the project's key, organization, team and status, plus
    // the context's user ID, so the error can be tied to both the record and the caller.
    YFCException ex = new YFCException(errorCode);
    ex.setAttribute("ChangeProjectKey",getChange_Project_Key());
    ex.setAttribute("OrganizationCode",getOrganization_Code());
    ex.setAttribute("TeamCode",getTeam_Code());
    ex.setAttribute("Status",getStatus());
    ex.setAttribute("Environment User", ((YFSContext)getDBContext()).getUserID());
    throw ex;
  }

	@Override
	public List<YFS_Change_Request> getChange_RequestList() {
		// Each request lacking a key gets a new unique key before it is cached, since the cache
		// entry is stored under that key. The same list object is returned, so the assigned keys
		// are visible to callers.
		List<YFS_Change_Request> retVal = super.getChange_RequestList();
		YSCTransactionCache oCache = YSCFactory.getCache((YFSContext) getDBContext());
		for (Iterator<YFS_Change_Request> iter = retVal.iterator(); iter.hasNext();) {
			YFS_Change_Request oCR = (YFS_Change_Request)iter.next();
			if(YFCObject.isVoid(oCR.getChange_Request_Key())) {
				oCR.setChange_Request_Key(YFS_Change_RequestDBHome.getInstance().getUniqueKey((YFSContext)getDBContext(),this.getTableName()));
			}
			oCache.addObjectToCache(YFS_Change_Request.getTableCode(),oCR.getChange_Request_Key(),oCR);
		}
		
		return retVal;
	}
  
  public boolean isDraft() {
    // Status codes used by these checks are 1000 draft, 1100 open, 1100.50 in progress, 1150
    // awaiting approval, 1200 approved, 1200.50 being published, 1300 published and 1400 rejected.
    return YFCObject.equals(getStatus(),"1000");     
  }
  
  @Override
  public void makeOpenFromDraft() {
    // Only draft requests move to 1100 and take the project's manage user. The project's own
    // status is left as is, and nothing is saved here.
    List<YFS_Change_Request> oCRList = getChange_RequestList();
    for(Iterator<YFS_Change_Request> iter = oCRList.iterator(); iter.hasNext(); ) {
      YFS_Change_Request o = (YFS_Change_Request)iter.next();
      if(o.isDraft()) {
        o.setManage_User_ID(getManage_User_ID());
        o.setStatus("1100");
      }
    }
  }  
  
  @Override
  public boolean isOpen() {
    return YFCObject.equals(getStatus(),"1100");     
  }
  
  @Override
  public boolean isWorkInProgress() {
    return YFCObject.equals(getStatus(),"1100.50");     
  }
  
  @Override
  public boolean isAwaitingApproval() {
    return YFCObject.equals(getStatus(),"1150");     
  }
  
  @Override
  public void approve() {
    // Validation runs first, so a project with no entity changes throws before any request status
    // changes. Requests that report completed keep their status; all others become 1200 with the
    // project's manage user, without being saved here.
    validateApproval();
    List<YFS_Change_Request> oCRList = getChange_RequestList();
    for(Iterator<YFS_Change_Request> iter = oCRList.iterator(); iter.hasNext(); ) {
      YFS_Change_Request o = (YFS_Change_Request)iter.next();
      if(!o.isCompleted()) {
        o.setManage_User_ID(getManage_User_ID());
        o.setStatus("1200");
      }
    }
  }

    // Approval requires at least one entity change recorded for this project
    private void validateApproval()  {
        // Counts entity changes for this key. The first nonzero count lets approval pass, and
        // YSC91A_0011 is thrown only when every count is zero.
        PLTQueryBuilder query = new PLTQueryBuilder();
        query.appendString("CHANGE_PROJECT_KEY", "=", getChange_Project_Key());
        YSCDataSyncManager.printDebugEntityChangeTableSnapshot((YFSContext) getDBContext());
        // With colonies enabled, each table type is counted inside its own partition tagged with
        // that type and the organization's colony. The partition is popped before the count is
        // tested, so an early return leaves the resolver as it was. Example: counts of 0 then 3
        // return on the second type.
        if (ColonyUtil.isEnabled()) {
            String tableTypes[] = YFS_Entity_ChangeDBHome.getInstance().getSupportedTableTypes();
            for (int i = 0; i < tableTypes.length; i++) {
                String tableType = tableTypes[i];
                String partitionID = getDBContext().getPoolResolver().pushPartition("validateApproval");
                getDBContext().getPoolResolver().addFact("TableType", tableType);
                String colonyId = this.getOrganization().getAssigned_Colony_Id();
                getDBContext().getPoolResolver().addFact("ColonyId", colonyId);
                int count = YFS_Entity_ChangeDBHome.getInstance().countWithWhere(this.getDBContext(), query);
                getDBContext().getPoolResolver().popPartition(partitionID);
                if (count > 0) {
                    return;
                }
            }
        } else {
            int count = YFS_Entity_ChangeDBHome.getInstance().countWithWhere(this.getDBContext(), query);
            if (count > 0) {
                return;
            }
        }
        throwException("YSC91A_0011");
    }
  
  public boolean isApproved() {
    return YFCObject.equals(getStatus(),"1200");     
  }
  @Override
  public void publish(boolean clearEntityChanges) {
		cat.beginTimer("publish");
		// This default test reads the ID field, while isDefaultChangeProject reads the key; both
		// feed the branches below.
		boolean isDefaultCP = YFCObject.equals("DEFAULT", change_Project_ID);

        ((YFSContext) getDBContext()).setCallingOrganizationCode(this.getOrganization_Code());

		// The entity-change query is copied from the lock query before the default-only filters
		// are added, so lock deletion matches on the project key alone.
		PLTQueryBuilder queryForEntityLock = new PLTQueryBuilder();
		queryForEntityLock.appendString("CHANGE_PROJECT_KEY","=",getChange_Project_Key());
		PLTQueryBuilder queryForEntityChange = new PLTQueryBuilder(queryForEntityLock);

		// For the default project, only entity changes that are in the current colony and marked
		// exported are removed.
		if(isDefaultCP) {
			queryForEntityChange.appendAND().appendString("COLONY_ID",
																		 "=", YSCMultiSchemaHelper.getColonyID((YFSContext)getDBContext()));
			queryForEntityChange.appendAND().appendString("EXPORTED",
														 "=", "Y");
		}

        // In colony mode the deletes run once per entity-change table type, each inside its own
        // partition. Lock rows are deleted in every pass; entity changes are deleted only when
        // clearEntityChanges is true.
        if (ColonyUtil.isEnabled()) {
            String tableTypes[] = YFS_Entity_ChangeDBHome.getInstance().getSupportedTableTypes();
            for (int i = 0; i < tableTypes.length; i++) {
                String tableType = tableTypes[i];
                String partition = getDBContext().getPoolResolver().pushPartition("getEntityChangeList");
                getDBContext().getPoolResolver().addFact("TableType", tableType);
                if(clearEntityChanges) {
                    YFS_Entity_ChangeDBHome.getInstance().deleteWithWhere(getDBContext(),queryForEntityChange);
                }
                YFS_Entity_LockDBHome.getInstance().deleteWithWhere(getDBContext(),queryForEntityLock);
                getDBContext().getPoolResolver().popPartition(partition);
            }
        } else {
            if(clearEntityChanges) {
                YFS_Entity_ChangeDBHome.getInstance().deleteWithWhere(getDBContext(),queryForEntityChange);
            }
            YFS_Entity_LockDBHome.getInstance().deleteWithWhere(getDBContext(),queryForEntityLock);
        }

		// Only a non-default project changes statuses. Each unpublished request is set to 1300 and
		// saved on its own, and then the project is set to 1300 and saved if it is not already
		// published.
		if(!isDefaultCP) {
			List oCRList = getChange_RequestList();
			for(Iterator iter = oCRList.iterator(); iter.hasNext(); ) {
				YFS_Change_Request o = (YFS_Change_Request)iter.next();
				if(!o.isPublished()) {
					o.setStatus("1300");
					o.update();
				}
			}
			if (!isPublished() && !isDefaultChangeProject()) {
				setStatus("1300");
				update();
			}
		}

		cat.endTimer("publish");
	}

  @Override
  public boolean isPublished() {
    return YFCObject.equals(getStatus(),"1300");     
  }

  @Override
  public void beingPublished() {
    // Sets 1200.50 and saves at once, unlike approve and reject, which only set values in memory.
    setStatus("1200.50");
    update();
  }
  
  @Override
  public boolean isBeingPublished() {
    return YFCObject.equals(getStatus(),"1200.50");     
  }

  @Override
  public void reject() {
    // Every request that is not completed gets the project's manage user and status 1200. No
    // validation or save happens here.
    List<YFS_Change_Request> oCRList = getChange_RequestList();
    for(Iterator<YFS_Change_Request> iter = oCRList.iterator(); iter.hasNext(); ) {
      YFS_Change_Request o = (YFS_Change_Request)iter.next();
      if(!o.isCompleted()) {
        o.setManage_User_ID(getManage_User_ID());
        o.setStatus("1200");
      }
    }    
  }  
  
  public boolean isRejected() {
    return YFCObject.equals(getStatus(),"1400");
  }


      /**
       * Filled on the first call to getValidStatuses and then reused; its keys are the eight
       * status codes and its values are empty strings.
       */
      private Map<String, String> validStatusMap = new HashMap<String, String>();


    @Override
    public Map<String, String> getValidStatuses() {
        // Emptiness is the only fill trigger, so the same map instance is returned on every call.
        if (validStatusMap.isEmpty()) {
            validStatusMap.put("1000", "");
            validStatusMap.put("1100", "");
            validStatusMap.put("1100.50", "");
            validStatusMap.put("1150", "");
            validStatusMap.put("1200", "");
            validStatusMap.put("1200.50", "");
            validStatusMap.put("1300", "");
            validStatusMap.put("1400", "");
        }
        return validStatusMap;
    }
    
	public YFS_Change_Project getOldChangeProject() {
		// Reads the stored row by primary key, so the result reflects the database, not unsaved
		// changes on this object.
		YFS_Change_Project oOldChangeProject = YFS_Change_ProjectDBHome.getInstance().selectWithPK(
				getDBContext(), getChange_Project_Key());
		return oOldChangeProject;
	}
	@Override
	public String getOldStatus(){
		// Returns an empty string when the record has no key or no stored row, for example a
		// project not yet inserted.
		if (!YFCObject.isVoid(getChange_Project_Key())) {
			YFS_Change_Project oOldChangeProject = getOldChangeProject();
			if (oOldChangeProject != null)
				return oOldChangeProject.getStatus();
		}
		return "";
  	}

  @Override
  public void validateUserForOperation() {
  	// A new record with no creator set skips the check entirely.
  	if(this.isNewRecord()) {
  	  if(YFCObject.isVoid(getCreateuserid())) return;
    }
    String envUser = ((YFSContext)this.getDBContext()).getUserID();
    // The record's creator always passes. Anyone else passes only if the manage user qualifies
    // through the group test or the approver list below.
    if(!YFCObject.equals(envUser,this.getCreateuserid())) {
      boolean canManage = false;

      // Group test: the project must have both a user group and a data security group, and its
      // team code must equal the manage user's data security group ID. One of that user's group
      // memberships must also carry the project's user group key.
      if(getUser_Group() != null) {
        if(getData_Security_Group() != null) {
          if(YFCObject.equals(getTeam_Code(),getManageUserID().getData_Security_Group_Id())) {
            List<YFS_User_Group_List> userGrpListList = getManageUserID().getUser_Group_ListList();
            for(Iterator iter = userGrpListList.iterator(); iter.hasNext(); ) {
              YFS_User_Group_List o = (YFS_User_Group_List)iter.next();
              if(YFCObject.equals(this.getUser_Group().getUsergroup_Key(),o.getUserGroup().getUsergroup_Key())) {
                canManage = true;
                break;
              }
            }
          }
        }
      }

      if(!canManage) {
        // Fallback: the manage user ID must match one approver's user ID. If neither test passes,
        // YSC91A_0006 is thrown.
        List<YFS_Change_Project_Approver> oCPApprovers = getChange_Project_ApproverList();
        for(Iterator<YFS_Change_Project_Approver> iter = oCPApprovers.iterator(); iter.hasNext(); ) {
          YFS_Change_Project_Approver o = (YFS_Change_Project_Approver)iter.next();
          if(YFCObject.equals(getManage_User_ID(),o.getUser_ID())) {
            canManage = true;            
            break;
          }
        }
        if(!canManage) {
          throwException("YSC91A_0006");
        }
      }
    }
  }
  
	/**
	 * Filled by getManageUserID on the first lookup and kept for this object's lifetime.
	 */
	protected YFS_User manageUser = null;
	@Override
	public YFS_User getManageUserID() {
		if (manageUser == null)
			manageUser = YSCFactory.getInstance().getUser(
					(YFSContext) this.getDBContext(), this.getManage_User_ID(),
					true);
		return manageUser;
	}  
  
  @Override
  public List<YFS_Entity_Change> getEntityChangeList() {
    // Matches on both project key and organization code. With colonies enabled, rows from every
    // supported table type are merged into one list, and no row limit applies.
    PLTQueryBuilder query = new PLTQueryBuilder();
    query.appendString("CHANGE_PROJECT_KEY","=",getChange_Project_Key());
    query.appendAND().appendString("ORGANIZATION_CODE","=", getOrganization_Code());

        if (ColonyUtil.isEnabled()) {
            List<YFS_Entity_Change> retVal = new ArrayList<YFS_Entity_Change>();
            String tableTypes[] = YFS_Entity_ChangeDBHome.getInstance().getSupportedTableTypes();
            for (int i = 0; i < tableTypes.length; i++) {
                String tableType = tableTypes[i];
                String partition = getDBContext().getPoolResolver().pushPartition("getEntityChangeList");
                getDBContext().getPoolResolver().addFact("TableType", tableType);
                List<YFS_Entity_Change> aList = YFS_Entity_ChangeDBHome.getInstance().listWithWhere((YFSContext) getDBContext(),
                query, Integer.MAX_VALUE);
                retVal.addAll(aList);
                getDBContext().getPoolResolver().popPartition(partition);
            }
            return retVal;
        }
        List<YFS_Entity_Change> retVal = YFS_Entity_ChangeDBHome.getInstance().listWithWhere((YFSContext) getDBContext(),
        query, Integer.MAX_VALUE);
        return retVal;
  }

    public List<YFS_Entity_Lock> getEntityLockList() {
        // Unlike getEntityChangeList, this matches on project key only and uses the lock home's
        // table types.
        PLTQueryBuilder query = new PLTQueryBuilder();
        query.appendString("CHANGE_PROJECT_KEY", "=", getChange_Project_Key());
        if (ColonyUtil.isEnabled()) {
            List<YFS_Entity_Lock> retVal = new ArrayList<YFS_Entity_Lock>();
            String tableTypes[] = YFS_Entity_LockDBHome.getInstance().getSupportedTableTypes();
            for (int i = 0; i < tableTypes.length; i++) {
                String tableType = tableTypes[i];
                String partition = getDBContext().getPoolResolver().pushPartition("getEntityLockList");
                getDBContext().getPoolResolver().addFact("TableType", tableType);
                List<YFS_Entity_Lock> aList = YFS_Entity_LockDBHome.getInstance().listWithWhere((YFSContext) getDBContext(), query, Integer.MAX_VALUE);
                retVal.addAll(aList);
                getDBContext().getPoolResolver().popPartition(partition);
            }
            return retVal;
        }
        List<YFS_Entity_Lock> retVal = YFS_Entity_LockDBHome.getInstance().listWithWhere((YFSContext) getDBContext(), query, Integer.MAX_VALUE);
        return retVal;
    }

  @Override
  public boolean isLockLevelChangeProject() {
  	YFCDataBuf ruleBuf = new YFCDataBuf();
  	ruleBuf.append("EnterpriseCode",getOrganization_Code());
    // The rule is read per enterprise; a non-numeric value makes Integer.parseInt throw
    // NumberFormatException.
    String sLockLevel = YSCRuleCacheManager.getInstance().getRuleValue((YFSContext) getDBContext(), ruleBuf, "CHANGE_PROJECT", "CHANGE_PROJECT_LOCK_LEVEL");
    Integer lockLevel = Integer.parseInt(sLockLevel);
    if (YFCObject.equals(lockLevel, YFS_Change_Project.LOCK_LEVEL_CHANGE_PROJECT))
    	return true;    
    return false;
  }
  
  public boolean isLockLevelChangeRequest() {
  	YFCDataBuf ruleBuf = new YFCDataBuf();
  	ruleBuf.append("EnterpriseCode",getOrganization_Code());
    // Reads the same rule as isLockLevelChangeProject but compares it against the change-request
    // level.
    String sLockLevel = YSCRuleCacheManager.getInstance().getRuleValue((YFSContext) getDBContext(), ruleBuf, "CHANGE_PROJECT", "CHANGE_PROJECT_LOCK_LEVEL");
    Integer lockLevel = Integer.parseInt(sLockLevel);
    if (YFCObject.equals(lockLevel, YFS_Change_Project.LOCK_LEVEL_CHANGE_REQUEST))
    	return true;    
    return false;
  }  

    @Override
    public boolean isPublishable() {
        cat.beginTimer("isPublishable");
        try {
            if (cat.isDebugEnabled()) {
                cat.debug("ChangeProjectID : " + this.getChange_Project_ID());
            }

            // Only approved or being-published projects qualify. With Use_Enterprise_Sync_Time set
            // to Y, the DB clock must be past the enterprise's sync-time rule; otherwise the
            // result is true at once.
            if (isApproved() ||  isBeingPublished()) {
                if (YFCObject.equals(this.getUse_Enterprise_Sync_Time(), "Y")) {
                    YFCDataBuf ruleBuf = new YFCDataBuf();
                    ruleBuf.append("EnterpriseCode", getOrganization_Code());
                    String sSyncTime = YSCRuleCacheManager.getInstance().getRuleValue((YFSContext) this.getDBContext(),
                        ruleBuf, "CHANGE_PROJECT", "CHANGE_PROJECT_SYNC_TIME");
                    YTime syncTime = YTime.getYTime(sSyncTime);
                    if (cat.isDebugEnabled()) {
                        cat.debug("Sync Time: " + sSyncTime);
                    }
                    YTime now = getDBContext().getDBDate().getYTime();
                    if (cat.isDebugEnabled()) {
                        cat.debug("Current Time: " + now);
                    }
                    // The comparison is strict: with a sync time of 10:00 and a DB time of 10:00
                    // the result is false, and at 10:01 it is true.
                    if (now.after(syncTime))
                        return true;
                    return false;
                } else {
                	if(cat.isDebugEnabled()){
                		cat.debug("UseEnterpriseSyncTime : " +this.getUse_Enterprise_Sync_Time());
                	}
                    return true;
                }
            } else {
            	cat.debug("Either already Approved or Being Published");
                return false;
            }
        } finally {
            cat.endTimer("isPublishable");
        }
    }
    @Override
    public boolean shouldUpdateOrValidateUser() {
			//If change project is published or being published, user should not be updated, also no other update should validate user
             if (!isBeingPublished() && !isPublished())
               return true;
             return false;
    }
    /**
     * Static logger shared by all instances, used for the publish and isPublishable timers and for
     * debug output.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(YFS_Change_ProjectImpl.class);

    
}
