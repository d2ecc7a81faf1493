/*
 * Runs SQL migration once per database schema across colonies, recording progress in the restart
 * element so finished parts are skipped. migrate returns at once when eRestartInfo is already
 * marked done, and with colonies disabled it defers to SQLMigrator.migrate. Otherwise it takes
 * each SQLMigrate element and each of its unfinished table types in turn. For each, it walks the
 * colonies from YSCColonyDbHelper and calls processSQLMigrate once per connection not yet run,
 * committing after each call. Colony, table type, SQLMigrate and restart elements are marked done
 * in that nested order, followed by a final commit.
 */
package com.pelmevel.tools.migrator;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCColonyDbHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * This class supports SQL migration across colonies.
 * When colonies are not enabled, the migrate method falls back to the super migrate method.
 */
public class YSCSQLMigrator extends SQLMigrator {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCSQLMigrator.class);

	public YSCSQLMigrator() {
	}

	public void migrate(YFSContext oEnv, YFCElement eRestartInfo) throws Exception {
	    YSCColonyDbHelper dbHelper = YSCColonyDbHelper.getInstance();

		if (getMigrationStatus(eRestartInfo)) {
			return;
		}
		
		if (ColonyUtil.isEnabled()) {
			YFCElement eSQLMigrateList = eRestartInfo.getChildElement("SQLMigrateList");
			for (YFCElement eSQLMigrate : eSQLMigrateList.getChildren()) {
				
				Map<String, YFCElement> tableTypeMap = getAllTableTypes(oEnv, eSQLMigrate);
				// An empty map means either no TableTypeList or that every table type is already
				// marked done; the latter is skipped, the former throws YCP0353.
				if (tableTypeMap.size() == 0) {
					YFCElement eTableTypeList = eSQLMigrate.getChildElement("TableTypeList");
					if (eTableTypeList != null && eTableTypeList.getChildElement("TableType") != null) {
						setMigrationStatus(true, eSQLMigrate);
						continue;
					}
	                YFCException ex = new YFCException("YCP0353");
                    ex.setAttribute("TableType", "");
                    ex.setErrorDescription("TableType or TableName Not Found On SQLMigrate Element");
	                throw ex;
				}
				
				// Connection strings already migrated for this SQLMigrate element. The map is
				// shared across its table types, so colonies that share a schema run the SQL only
				// once.
				Map<String, String> schemaProcessed = new HashMap<String, String>();			
				
				for (String tableType : tableTypeMap.keySet()) {
					YFCElement tableTypeElem = tableTypeMap.get(tableType);
					// Colonies already marked done for this table type by an earlier run.
					List<String> colonyList = getAllColonies(oEnv, tableTypeElem);
					// Seeds schemaProcessed with the connections of colonies finished earlier, so
					// a restart does not rerun SQL against a schema that those colonies share with
					// unfinished ones.
					for (YSCColonyDbHelper.Colony oDoneColony : dbHelper.getColonyList()) {
						if (colonyList.contains(oDoneColony.getColonyId())) {
							for (YSCColonyDbHelper.TableType doneTt : oDoneColony.getTableTypes()) {
								if (YFCObject.equals(tableType, doneTt.getTableType())) {
									schemaProcessed.put(doneTt.getConnectionParam().toString(), "");
								}
							}
						}
					}
					
			        for (YSCColonyDbHelper.Colony oColony : dbHelper.getColonyList()) {
			            if (colonyList.contains(oColony.getColonyId())) {
			                continue;
			            }
	                    for (YSCColonyDbHelper.TableType tt : oColony.getTableTypes()) {
	                        if (YFCObject.equals(tableType,tt.getTableType())) {
	                            // Example: colonies A and B map this table type to the same
	                            // connection. After A runs, its connection string is in
	                            // schemaProcessed, so B only gets a done ColonyId entry.
	                            if (schemaProcessed.containsKey(tt.getConnectionParam().toString())) {
	                            	if (cat.isDebugEnabled()) cat.debug("SQL already processed for this connection: " + tt.getConnectionParam().toString());
	        	                    YFCElement colonyElem = tableTypeElem.createChild("ColonyId");
	        	                    colonyElem.setAttribute("Name", oColony.getColonyId());
	                                setMigrationStatus(true, colonyElem);
	                            } else {			                            	
	                                // The ColonyId and TableType facts live in their own
	                                // pool-resolver partition during this colony's run, and the
	                                // partition is popped by its id after the commit.
	                                String partitionID = oEnv.getPoolResolver().pushPartition("YSCSQLMigrator.migrate");
	                                oEnv.getPoolResolver().addFact("ColonyId", oColony.getColonyId());
	                                oEnv.getPoolResolver().addFact("TableType", tt.getTableType());
	                                
	                                if (cat.isDebugEnabled()) cat.debug("Calling SQLMigrator.processSQLMigrate for Colony " + oColony.getColonyId() + 
	                                		" TableType " + tt.getTableType() + " @ " + tt.getConnectionParam().toString());
	                                
	                                // processSQLMigrate gets a copy made with cloneNode(true), so
	                                // every colony starts from the same SQLMigrate element rather
	                                // than one that an earlier run may have changed.
	                                YFCElement eSQLMigrateCopy = (YFCElement)eSQLMigrate.cloneNode(true);
	                                super.processSQLMigrate(oEnv, eSQLMigrateCopy); 
	                                commit(oEnv);
	                                oEnv.getPoolResolver().popPartition(partitionID);
	                                schemaProcessed.put(tt.getConnectionParam().toString(), "");
	                                
		        	                // The colony is marked done only after its commit. A failure
		        	                // before this point leaves it unmarked, so getAllColonies will
		        	                // not list it.
		        	                YFCElement colonyElem = tableTypeElem.createChild("ColonyId");
		        	                colonyElem.setAttribute("Name", oColony.getColonyId());
		                            setMigrationStatus(true, colonyElem);
	                            } // If-else for already processed check 
	                        } // If condition to match table type 
	                    } // for TableType tt : oColony.getTableTypes()
			        } // for Colony oColony: dbHelper.getColonyList()
					setMigrationStatus(true, tableTypeElem);
				}
				setMigrationStatus(true, eSQLMigrate);
		    }
		    setMigrationStatus(true, eRestartInfo);
		    // Each colony's SQL is committed before it is marked done; this last commit follows
		    // once every status is recorded.
		    commit(oEnv);
		    
		} else {
	        //Colonies not enabled: default migration
			super.migrate(oEnv, eRestartInfo);
		}
	}
	
	/**
	 * Returns, without duplicates, the Name of each ColonyId child whose migration status is set,
	 * that is, the colonies already finished for this table type.
	 */
	private List<String> getAllColonies(YFSContext env, YFCElement tableTypeElem) {
		List<String> colonyList = new ArrayList<String>();
		if (!YFCCommon.isVoid(tableTypeElem.getChildren("ColonyId"))) {
			for (YFCElement colonyElem : tableTypeElem.getChildren("ColonyId")) {
				String colonyId = colonyElem.getAttribute("Name");
				if (!colonyList.contains(colonyId) && getMigrationStatus(colonyElem)) {
					colonyList.add(colonyId);
				}
			}
		}
		return colonyList;
	}

    /**
     * Maps each unfinished TableType Name to its element, keeping the first element when a name
     * repeats. Because this is a HashMap, migrate processes table types in no set order.
     */
    public Map<String, YFCElement> getAllTableTypes(YFSContext oEnv, YFCElement element) {
        Map<String, YFCElement> tableTypeMap = new HashMap<String, YFCElement>();

		YFCElement tableTypeListElem = element.getChildElement("TableTypeList");
		if (tableTypeListElem != null) {
			for (YFCElement tableTypeElem : tableTypeListElem.getChildren("TableType")) {
				if (getMigrationStatus(tableTypeElem)) {
					continue;
				}
    			String sTableType = tableTypeElem.getAttribute("Name");
    			if (!tableTypeMap.containsKey(sTableType)) {
    				tableTypeMap.put(sTableType, tableTypeElem);
				}
			}
		}
        return tableTypeMap;
    }
}
