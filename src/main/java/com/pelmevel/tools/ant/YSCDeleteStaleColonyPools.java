/*
 * Loads every colony of the running colony version, then splits their pool rows into the pool ids
 * used by the DEFAULT colony and the METADATA or CONFIGURATION rows of all other colonies. Those
 * rows are deleted from DB_COLONY_POOL by key. Each deleted row's connection settings are then
 * compared with DEFAULT's settings for the same table type, and matching pool ids that DEFAULT
 * does not itself use are deleted from DB_POOL. Both deletes run in one context that is committed
 * once at the end and closed in the finally block.
 */
package com.pelmevel.tools.ant;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.PLT_DbColonyDBHome;
import com.pelmevel.shared.dbclasses.PLT_DbColonyPoolDBHome;
import com.pelmevel.shared.dbclasses.PLT_DbPoolDBHome;
import com.pelmevel.shared.dbi.PLT_DbColony;
import com.pelmevel.shared.dbi.PLT_DbColonyPool;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Deletes the METADATA and CONFIGURATION entries of non-default colonies from DB_COLONY_POOL, and the DB_POOL
 * entries whose connection configuration matches the one of the DEFAULT colony.
 */
public class YSCDeleteStaleColonyPools {

 	private static YFCLogCategory _cat = YFCLogCategory.instance(YSCDeleteStaleColonyPools.class);
 	
	public static void main(String[] args) {

		Set<String> defaultColonyPoolIDs = null;
		List<String> dbColonyPoolListToDelete = null;
		Set<String> poolIdForQuery = null;
		Set<PLT_DbColonyPool> poolIdToDelete = null; 
		YSCUpgradeHelper upgradeHelper = null;
		YFSContext ctx = null;

		try{
		   _cat.verbose("Inside main() of YSCDeleteOldColonyPools");
		   ctx = new YCPContext("YSCDeleteOldColonyPools", "YSCDeleteOldColonyPools");
		   PLTQueryBuilder oDBColonyWhereClause = new PLTQueryBuilder();
		   oDBColonyWhereClause.appendString("COLONY_VERSION", "=", ColonyUtil.getVersion());
		   if(_cat.isVerboseEnabled())
			_cat.verbose("oDBColonyWhereClause :"+oDBColonyWhereClause.getReadableWhereClause()); 
		   List<PLT_DbColony> dbColonyList = PLT_DbColonyDBHome.getInstance().listWithWhere(ctx, oDBColonyWhereClause, Integer.MAX_VALUE);
		   if(_cat.isVerboseEnabled())
		    _cat.verbose("dbColonyList size:" +dbColonyList.size());
		   // The collections are created only after the colony query succeeds; if it fails they
		   // stay null, and only the catch and finally blocks run.
		   defaultColonyPoolIDs = new HashSet<String>();
		   dbColonyPoolListToDelete = new ArrayList<String>();
		   poolIdForQuery = new HashSet<String>();
		   poolIdToDelete = new HashSet<PLT_DbColonyPool>();
		   Map<String, String> colonyMap = new HashMap<String, String>();
		   upgradeHelper = YSCUpgradeHelper.getInstance();
		   for(PLT_DbColony colony : dbColonyList){
			   List<PLT_DbColonyPool> colonyPoolList = colony.getColonyPoolList();
			   for(PLT_DbColonyPool colonyPool: colonyPoolList){
				   // The colony id test is case-insensitive, so "default" and "Default" also count
				   // as the default colony.
				   if("DEFAULT".equalsIgnoreCase(colony.getColony_Id()))
					   defaultColonyPoolIDs.add(colonyPool.getPool_Id());
				   else{
					   String strtableType = colonyPool.getTable_Type();
					   if("METADATA".equalsIgnoreCase(strtableType) ||
							   "CONFIGURATION".equalsIgnoreCase(strtableType)){
						   dbColonyPoolListToDelete.add(colonyPool.getDb_Colony_Pool_Key());
						   poolIdToDelete.add(colonyPool);
					   }
				   }
				   // Only colonies that have at least one pool get an entry, which is enough
				   // because only pool rows are looked up in this map later.
				   colonyMap.put(colony.getColony_Key(), colony.getColony_Id());
			   }
		   }
		   
		   if(!dbColonyPoolListToDelete.isEmpty()){
			   PLTQueryBuilder oDBColPoolDelWhereClause = new PLTQueryBuilder();
			   oDBColPoolDelWhereClause.appendDatatypeForIN(null, "DB_COLONY_POOL_KEY", dbColonyPoolListToDelete.toArray(), "String", false);
			   if(_cat.isVerboseEnabled())
				_cat.verbose("oDBColPoolDelWhereClause:"+oDBColPoolDelWhereClause.getReadableWhereClause()); 
			   int iColonyPoolDelete = PLT_DbColonyPoolDBHome.getInstance().deleteWithWhere(ctx, oDBColPoolDelWhereClause);
			   if(_cat.isVerboseEnabled())
				   _cat.verbose("DB_COLONY_POOL table records deleted, iColonyPoolDelete :" + iColonyPoolDelete);
		   }else
			   _cat.verbose("No DB_COLONY_POOL table records to delete.");
		   
		   // This loop only reads the in-memory rows collected above, so it still works after
		   // those rows have been deleted from the table.
		   for(PLT_DbColonyPool delcolpool : poolIdToDelete){
			   // A pool id that the DEFAULT colony also uses is never queued for deletion, even if
			   // its settings match.
			   if(!defaultColonyPoolIDs.contains(delcolpool.getPool_Id())){
				   String poolId = delcolpool.getPool_Id();
				   String tableType = delcolpool.getTable_Type();
				   // The key has the same form as the one YSCUpgradeHelper builds: colony id
				   // followed by table type with no separator. For example, colony "C1" with
				   // "METADATA" gives "C1METADATA".
				   String strColPoolTTConfig = (upgradeHelper.getColonyConfigParams().get(colonyMap.get(delcolpool.getColony_Key()) + tableType)).toString();
				   if(_cat.isVerboseEnabled())
					   _cat.verbose("strColPoolTTConfig:" + strColPoolTTConfig);
				   String strDefColTTConfig = (upgradeHelper.getColonyConfigParams().get("DEFAULT" + tableType)).toString();
				   if(_cat.isVerboseEnabled())
					   _cat.verbose("strDefColTTConfig -" + tableType + ":" + strDefColTTConfig);
				   // The comparison uses the toString form of both parameter objects and ignores
				   // case.
				   if(strDefColTTConfig.equalsIgnoreCase(strColPoolTTConfig))
					   poolIdForQuery.add(poolId);
			   }
		   }
		   
		   if(!poolIdForQuery.isEmpty()){
			   PLTQueryBuilder oDBPoolIDDelWhereClause = new PLTQueryBuilder();
			   oDBPoolIDDelWhereClause.appendDatatypeForIN(null, "POOL_ID", poolIdForQuery.toArray(), "String", false);
			   if(_cat.isVerboseEnabled())
				_cat.verbose("oDBPoolIDDelWhereClause:"+oDBPoolIDDelWhereClause.getReadableWhereClause()); 
			   int iPoolIDDelete = PLT_DbPoolDBHome.getInstance().deleteWithWhere(ctx, oDBPoolIDDelWhereClause);
			   if(_cat.isVerboseEnabled())
				   _cat.verbose("DB_POOL table records deleted, iPoolIDDelete :" + iPoolIDDelete);
		   }else
			   _cat.verbose("No DB_POOL table records to delete.");
		   
		   // Nothing is committed until both deletes have run. An exception at any earlier point
		   // skips this line and goes to the catch block.
		   ctx.commit();
		}catch(Exception e){
			e.printStackTrace();
			_cat.error(e);
		}finally{
			if(ctx != null)
			 ctx.close();
		}
	}
}
