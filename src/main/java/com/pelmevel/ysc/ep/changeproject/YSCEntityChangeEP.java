/*
 * Records changes to entities in the entity change table for change project management. contribute
 * runs after a database insert, update or delete. It skips migration calls and disabled
 * management, resolves the entity's table type, and may validate the change project and request.
 * It then pushes a Colony partition and sends the call to one of three handlers. Each handler
 * reads the newest matching change record through validateAndGetEntityChangeRecordForEntity, which
 * also validates locking. It then picks an operation, and manageEntityChangeForEntity inserts a
 * new record or updates the pending one.
 */
package com.pelmevel.ysc.ep.changeproject;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.TableTypeLookup;
import com.pelmevel.shared.dbclasses.YFS_Entity_ChangeDBHome;
import com.pelmevel.shared.dbi.YFS_Entity_Change;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.changedata.YSCChangeDataRules;
import com.pelmevel.shared.ysc.changedata.YSCChangeDataUtils;
import com.pelmevel.shared.ysc.changedata.YSCContextUtils;
import com.pelmevel.shared.ysc.changedata.YSCDataSyncUtil;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.business.datasync.YSCDataSyncManager;

import java.lang.reflect.Field;
import java.util.List;

public class YSCEntityChangeEP implements YCPExtension{
	private static YFCLogCategory cat = 
		YFCLogCategory.instance(YSCEntityChangeEP.class);

	public void contribute(YFSContext oEnv, String extensionPoint, Object obj) {
		
		cat.beginTimer("YSCEntityChangeEP.contribute");

		// Check if entity change management is enabled
		YSCChangeDataRules _CDRules = YSCChangeDataRules.getInstance(oEnv);
		
		// If Entity change management is not enabled skip the custom logic for managing entity changes
		if(YFCObject.equals("MIGRATION", oEnv.getCallType()) || !_CDRules.isChangeProjectManagementEnabled()){	
				return;			
		}

		String partitionID = "";
		String tableType = "";
		YFCEntityDBHome dbHome = null;
		
		YFCEntity entity = (YFCEntity) obj;
		try {
		
			dbHome = entity.getDBHomeInstance();
			// A home that supports one table type uses it directly; otherwise the resolver's
			// current type is used, falling back to the table's default type when the resolver has
			// none.
			if (dbHome.getSupportedTableTypes().length == 1) {
				tableType = dbHome.getSupportedTableTypes()[0];
			} else {

				tableType = oEnv.getPoolResolver().getTableType();
				if (null == tableType) {
					tableType = TableTypeLookup.getDefaultTableType(dbHome
							.getTableName());
				}

			}
			
			// CONFIGURATION tables skip change project and change request validation even when
			// validation is enabled.
			if(_CDRules.isEntityChangeValidationEnabled() && !tableType.equals("CONFIGURATION")){
				YSCChangeDataUtils.validateChangeProjectAndChangeRequest(oEnv);
			}
				
		} catch (Exception e) {
			if(cat.isDebugEnabled()){
				cat.debug("dbHome is null: "+e.getMessage());
			}
			// Any failure while resolving the table type or validating is rethrown as a
			// YFCException before any change record is written.
			throw new YFCException(e);
		}

		try
		{
			// With Colony enabled, a partition is pushed and the table type is added as a fact for
			// the rest of this call; the finally block pops the same partition ID.
			if(ColonyUtil.isEnabled()){
				partitionID = oEnv.getPoolResolver()
					.pushPartition("YSCEntityChangeEP.contribute");
				oEnv.getPoolResolver().addFact("TableType", tableType);
			}
			// Only table types configured for entity changes are tracked.
			if(YSCChangeDataRules.getInstance(oEnv).getTableTypeSetForEntityChanges().contains(tableType)) {

				// The extension point names are public constants on the concrete DB home class,
				// read by reflection and compared in the order insert, update, delete. A missing
				// constant is rethrown as a YFCException, and an extension point that matches none
				// does nothing.
				Field afterInsertEPField = dbHome.getClass().getField("EP_AFTER_DB_INSERT");
				String afterInsertEPFieldValue = (String) afterInsertEPField.get(dbHome);
				if(YFCObject.equals(extensionPoint, afterInsertEPFieldValue)) {
					callAfterInsertEP(oEnv, entity, tableType);
				} 
				else {
					Field afterUpdateEPField = dbHome.getClass().getField("EP_AFTER_DB_UPDATE");
					String afterUpdateEPFieldValue = (String) afterUpdateEPField.get(dbHome);
					if(YFCObject.equals(extensionPoint, afterUpdateEPFieldValue)) {
						callAfterUpdateEP(oEnv, entity, tableType );

					}
					else {
						Field afterDeleteEPField = dbHome.getClass().getField("EP_AFTER_DB_DELETE");
						String afterDeleteEPFieldValue = (String) afterDeleteEPField.get(dbHome);
						if(YFCObject.equals(extensionPoint, afterDeleteEPFieldValue)) {
							callAfterDeleteEP(oEnv, entity, tableType);
						}
					}
				}

			}else {
				if(cat.isDebugEnabled()){
					cat.debug("TableType not configured for entity change: "+tableType);
				}
			}
		} 
		catch (NoSuchFieldException e) {
			throw new YFCException(e);
		} catch (IllegalAccessException e) {
			throw new YFCException(e);
		}
		finally{
			if(ColonyUtil.isEnabled()){
				if(partitionID != null)
					oEnv.getPoolResolver().popPartition(partitionID);
				else
					cat.debug("partitionID not found");
			}
			
			cat.endTimer("YSCEntityChangeEP.contribute");
		}
	}

	/**
	 * After Insert EP 
	 */
	private void callAfterInsertEP(YFSContext oEnv, YFCEntity entity, String tableType) {
		
		cat.beginTimer("callAfterInsertEP");
		try{
			YFS_Entity_Change oEC = validateAndGetEntityChangeRecordForEntity(oEnv, entity, tableType);
			String operation = "INSERT";
			// Example: a pending INSERT that was already exported turns a reinsert into UPDATE,
			// and an unexported DELETE followed by a reinsert also becomes UPDATE; any other case
			// records INSERT.
			if(oEC != null){
				if("Y".equals(oEC.getExported())){
					if(YFCCommon.equals(oEC.getDB_Operation(), "INSERT")){
						operation = "UPDATE";
					}
				}
				else{
					if(YFCCommon.equals(oEC.getDB_Operation(), "DELETE")){
						operation = "UPDATE";
					}
				}
			}
				manageEntityChangeForEntity(oEnv, oEC, entity, operation, tableType);		
		}
		finally{
			cat.endTimer("callAfterInsertEP");
		}
	}
	
	
	/**
	 * After Update EP
	*/
	private void callAfterUpdateEP(YFSContext oEnv, YFCEntity entity, String tableType){
		
		cat.beginTimer("callAfterUpdateEP");
		try{
			YFS_Entity_Change oEC = validateAndGetEntityChangeRecordForEntity(oEnv, entity, tableType);
			// No record, or an exported one, gives a new UPDATE record. A pending DELETE is
			// rejected. A pending INSERT or UPDATE is left unchanged.
			if(oEC == null || oEC.getExported().equals("Y") || oEC.getSync_Exported().equals("Y"))  {
				manageEntityChangeForEntity(oEnv, null, entity, "UPDATE", tableType);
			} else if(oEC != null && YFCObject.equals(oEC.getDB_Operation(), "DELETE")) {
				throw new YFCException("Unsupported Operation");
			}	
		}
		finally{
			cat.endTimer("callAfterUpdateEP");
		}
	}
	
	
	/**
	 * After Delete EP
	*/
	private void callAfterDeleteEP(YFSContext oEnv, YFCEntity entity, String tableType){
		
		cat.beginTimer("callAfterDeleteEP");
		try{
			YFS_Entity_Change oEC = validateAndGetEntityChangeRecordForEntity(oEnv, entity, tableType);
			// No record, an exported one or a pending UPDATE is recorded as DELETE; a pending
			// UPDATE is changed in place. A pending INSERT is removed, so an insert followed by a
			// delete leaves no record. A pending DELETE is left unchanged.
			if(oEC == null || oEC.getExported().equals("Y") || oEC.getSync_Exported().equals("Y") || (YFCObject.equals(oEC.getDB_Operation(),"UPDATE"))){
					manageEntityChangeForEntity(oEnv, oEC, entity, "DELETE", tableType);
			} else if (YFCObject.equals(oEC.getDB_Operation(), "INSERT")) {
				oEC.delete();
			}
		}
		finally{
			cat.endTimer("callAfterDeleteEP");
		}
	}


	/**
	 * Gets and validates the change record for the entity.
	 * @param oEnv
	 * @param entity entity in context
	 * @param tableType the table type the entity's change records store
	 * @return the entity change record for the entity, or null if none exists
	 */
	private YFS_Entity_Change validateAndGetEntityChangeRecordForEntity(YFSContext oEnv, YFCEntity entity, String tableType){
		
		cat.beginTimer("validateAndGetEntityChangeRecordForEntity");
		YSCDataSyncManager.printDebugEntityChangeTableSnapshot(oEnv);
		try{
			PLTQueryBuilder query = new PLTQueryBuilder();
			YFS_Entity_ChangeDBHome dbHome = YFS_Entity_ChangeDBHome.getInstance();
			
			String sOrgCode = YSCDataSyncUtil.getOrganizationCodeFromContext(oEnv);
			
			// The filter is (locking entity key and locking entity match, or entity key and entity
			// match) and table type, organization and colony match, newest first.
			query.appendOpenParenthesis();
			query.appendOpenParenthesis();
			query.appendString("LOCKING_ENTITY_KEY", "=", entity.getLockingEntityKey());
			query.appendAND();
			query.appendString("LOCKING_ENTITY", "=", entity.getLockingEntity().getTableName());
			query.appendCloseParenthesis().appendOR().appendOpenParenthesis();
			query.appendString("ENTITY_KEY", "=", entity.getPrimaryKey());
			query.appendAND();
			query.appendString(dbHome.getColumnName("Entity"), "=", entity.getTableName());
			query.appendCloseParenthesis();
			query.appendCloseParenthesis().appendAND();
			query.appendString("TABLE_TYPE", "=", tableType);  // restrict to the entity's table type
			query.appendAND();
			// A missing organization code queries "DEFAULT" with the context's colony ID; with one
			// colony the rows store no colony ID.
			query.appendString("ORGANIZATION_CODE", "=", (null == sOrgCode ? "DEFAULT" : sOrgCode));
			query.appendAND();
			// With no organization code the colony ID comes from the context, otherwise from the
			// organization; a null colony ID matches rows whose COLONY_ID is empty.
			String sColonyId = (null == sOrgCode ? YSCMultiSchemaHelper.getColonyID(oEnv) : YSCDataSyncManager.getColonyIdFromOrgCode(oEnv, sOrgCode));
			if (sColonyId == null) {
				query.appendVoid("COLONY_ID");
			} else {
				query.appendString("COLONY_ID", "=", sColonyId);
			}
			
			query.appendOrderBy("Modifyts DESC");
						
			// Every matching row is loaded, since the limit is Integer.MAX_VALUE.
			List<YFS_Entity_Change> oECList = dbHome.listWithWhere(oEnv, query, Integer.MAX_VALUE);
			YFS_Entity_Change oEC = null;

			boolean oneLockEntValidated = false;
			// Rows come newest first, so the first row for this exact entity is the one returned.
			// Before it is found, only the first row for another entity under the same lock is
			// validated, so at most two rows are validated.
			for(YFS_Entity_Change o: oECList){				
				if(YFCObject.equals(o.getEntity_Key(), entity.getPrimaryKey()) && (YFCObject.equals(o.getEntity(), entity.getTableName()))){
					oEC = o; //Entity change record for the changed entity
					o.validateLocking();					
					break;	// No need to scan further records
				} else if(!oneLockEntValidated){
					o.validateLocking();
					oneLockEntValidated = true;
				}
			}
	
			return oEC;
		}
		finally{
			cat.endTimer("validateAndGetEntityChangeRecordForEntity");
		}
	}
	

	/**
	 * Inserts a new entity change record or updates the given one with the operation.
	 * @param ctx incoming call's context
	 * @param oEC YFS_Entity_Change object
	 * @param entity
	 * @param dbOperation
	 */
	private void manageEntityChangeForEntity(YFSContext ctx, YFS_Entity_Change oEC, YFCEntity entity, String dbOperation, String tableType){
		
		try{
			cat.beginTimer("manageEntityChangeForEntity");
			// A new record is built when none is pending or the given one was already exported or
			// sync exported. Otherwise the pending record is reused and only its operation
			// changes.
			if(oEC == null || oEC.getExported().equals("Y") || oEC.getSync_Exported().equals("Y")){
				String sOrgCode = YSCDataSyncUtil.getOrganizationCodeFromContext(ctx);
					oEC = YFS_Entity_Change.newInstance(ctx);
					oEC.setColony_Id(null == sOrgCode ? YSCMultiSchemaHelper.getColonyID(ctx) : YSCDataSyncManager.getColonyIdFromOrgCode(ctx, sOrgCode));
					oEC.setChange_Project_Key(YSCContextUtils.getChangeProjectKey(ctx));
					oEC.setChange_Request_Key(YSCContextUtils.getChangeRequestKey(ctx));
					oEC.setEntity(entity.getTableName());
					oEC.setEntity_Key(entity.getPrimaryKey());
					oEC.setLocking_Entity(entity.getLockingEntity().getTableName());
					oEC.setLocking_Entity_Key(entity.getLockingEntityKey());
					oEC.setTable_Type(tableType);
					oEC.setOrganization_Code(null == sOrgCode ? "DEFAULT" : sOrgCode);
					
					// New records start with Sync_Exported set to N, so a later change in this
					// flow reuses them until they are sync exported.
					oEC.setSync_Exported("N");
					cat.debug("Inserting into YFS_ENTITY_CHANGE\n");
			}
			oEC.setDB_Operation(dbOperation);
			
			// isNewRecord decides between insert and update, so a reused pending record is updated
			// in place rather than duplicated.
			if(oEC.isNewRecord()){
			
				oEC.insert();
			} else {
				oEC.update();
			}
			if(cat.isDebugEnabled()){
				oEC.printDebugInfo();
			}	
		}
		finally{
			cat.endTimer("manageEntityChangeForEntity");
		}
	}
}
