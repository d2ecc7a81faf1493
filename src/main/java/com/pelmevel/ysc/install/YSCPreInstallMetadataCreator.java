/*
 * Records the default colony and its database pools for the configured product version as one
 * migration step. migrate does nothing if the restart info already marks the step done. With
 * colony mode on, it only renames existing configuration and statistics pool IDs to carry the
 * version suffix. Otherwise, if a version is set, manageColony either updates the DEFAULT colony
 * and renames its pools, or inserts that colony and then a colony pool row and a pool master row
 * for each supported table type. Renames go through a map of old ID to new ID, so colony pool rows
 * and pool master rows keep pointing at the same IDs. Finally the step is marked done and
 * committed, and a failed commit is rolled back.
 */
package com.pelmevel.ysc.install;

import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.PLT_DbColonyDBHome;
import com.pelmevel.shared.dbclasses.PLT_DbPoolDBHome;
import com.pelmevel.shared.dbi.PLT_DbColony;
import com.pelmevel.shared.dbi.PLT_DbColonyPool;
import com.pelmevel.shared.dbi.PLT_DbPool;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.migrator.DefaultMigratorImpl;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Creates the initial colony entry.
 */
public class YSCPreInstallMetadataCreator extends DefaultMigratorImpl {

    /**
     * Read once when the object is built. It is used as the colony version to match or store and,
     * with dots removed, as the pool ID suffix.
     */
    private String sVersion=Manager.getProperty("si_config", "STERLING_FOUNDATION_PRODUCT_VERSION");
    
    public YSCPreInstallMetadataCreator() {
        super();
    }

    public void migrate(YFSContext env, YFCElement restartInfo) throws Exception {

        // A true status from the restart info ends the call before any write or commit, so a rerun
        // of this step changes nothing.
        if(getMigrationStatus(restartInfo)) {
            return;
        }
        if(ColonyUtil.isEnabled() ){
        	
        	updateColonyPools(env);
        	System.out.println("Multi Schema Enabled. Pools Ids changed to reflect the correct version.");
        	  
        }else if(YFCObject.isVoid(Manager.getProperty("si_config", "STERLING_FOUNDATION_PRODUCT_VERSION"))){

        	// Reached only when colony mode is off and the version property is void. Nothing is
        	// written here, but the step is still marked done below.
        	System.out.println("Could not determine version. Creation Of Metadata Skipped.");
            	
        } 
        else{
        	    String sDefaultColonyId = "DEFAULT";
        		String sPkPrefix="20";
        		
        		// The default colony always gets the primary key prefix "20".
        		manageColony(env, sDefaultColonyId, sVersion, sPkPrefix);
        	
        }
        
        // The status is set before the commit. If the commit throws, the work is rolled back and
        // the error is rethrown wrapped in YFCException.
        setMigrationStatus(true, restartInfo);
        try {
            commit(env);
        } catch(Exception ex) {
            rollback(env);
            throw new YFCException(ex);
        }
    }    
    
    // Updates colony pools with correct version postfix.
    private void updateColonyPools(YFSContext env){
    	try{
    	PLTQueryBuilder qry = new PLTQueryBuilder();
    	Map<String, String> pools = new HashMap<String, String>();
    	boolean hasChanged = false;

    	// Only colonies whose COLONY_VERSION equals sVersion are read, with Integer.MAX_VALUE as
    	// the row limit.
    	qry.appendString("COLONY_VERSION", "=", sVersion );
    	List<PLT_DbColony> colonies = PLT_DbColonyDBHome.getInstance().listWithWhere(env, qry, Integer.MAX_VALUE);
    	
    	Iterator<PLT_DbColony> iter= colonies.iterator();
    	while(iter.hasNext()){
    		PLT_DbColony cly = iter.next();
    		List<PLT_DbColonyPool> colonyPool = cly.getColonyPoolList();
    		Iterator<PLT_DbColonyPool> j = colonyPool.iterator();
    		while(j.hasNext()){
    			PLT_DbColonyPool clyPool = j.next();
    			// && binds tighter than ||, so a row matches if its ID contains
    			// DEFAULT_CONFIGURATION with type CONFIGURATION, or contains DEFAULT_STATISTICS
    			// with type STATISTICS.
    			if (clyPool.getPool_Id().contains("DEFAULT_CONFIGURATION") && ("CONFIGURATION").equals(clyPool.getTable_Type()) ||
    					clyPool.getPool_Id().contains("DEFAULT_STATISTICS") && ("STATISTICS").equals(clyPool.getTable_Type())
    					 ) {
    				String sPoolId = clyPool.getPool_Id();
    				// i is the position just past the first occurrence of the table type in the
    				// ID. For example, "DEFAULT_CONFIGURATION_91" with version "9.5" is cut after
    				// "DEFAULT_CONFIGURATION" and becomes "DEFAULT_CONFIGURATION_95".
    				int i = sPoolId.indexOf(clyPool.getTable_Type()) + clyPool.getTable_Type().length();
    				String newPoolId = sPoolId.substring(0, i) + "_" + sVersion.replace(".", "");
    				// An ID that already has the right suffix is neither updated nor put in the
    				// map.
    				if (YFCCommon.equals(sPoolId, newPoolId)) {
    					continue;
    				}

    				// The map of old ID to new ID drives the second pass over other table types
    				// and the pool master update.
    				pools.put(sPoolId, newPoolId);
    				hasChanged = true;
    				clyPool.setPool_Id(newPoolId);
					clyPool.update();
    			}

    		}
    		// hasChanged is not reset for each colony, so once any colony has changed, every later
    		// colony also gets this pass. Rows of other table types that still point at a renamed
    		// pool are moved to the new ID.
    		if (hasChanged) {
				Iterator<PLT_DbColonyPool> j1 = colonyPool.iterator();
				while (j1.hasNext()) {
					PLT_DbColonyPool clyPool = j1.next();
					if (!("CONFIGURATION").equals(clyPool.getTable_Type())
							&& !("STATISTICS").equals(clyPool.getTable_Type())) {
						if (pools.containsKey(clyPool.getPool_Id())) {
							clyPool.setPool_Id(pools.get(clyPool
									.getPool_Id()));
							clyPool.update();
						}
					}
				}
			}
    		
    	}

    	// Pool master rows are renamed once, after all colonies, for every old ID collected.
    	if (hasChanged) {
			updateDBPool(env, pools);
		}
    	
    	}catch(YFCException ex){
    		throw ex;
    	}
    }
    
    /* Updates the Pool Master Table with correct Pool ID */
    private void updateDBPool(YFSContext env, Map<String, String> pools ) {
		PLTQueryBuilder qry = new PLTQueryBuilder();
		// The map is never empty here, because hasChanged becomes true only right after a put.
		qry.appendStringForIN("POOL_ID",
				pools.keySet().toArray(new String[pools.keySet().size()]));
		List<PLT_DbPool> dbPools = PLT_DbPoolDBHome.getInstance()
				.listWithWhere(env, qry, Integer.MAX_VALUE);

		for (Iterator<PLT_DbPool> iter = dbPools.iterator(); iter.hasNext();) {
			PLT_DbPool dbPool = iter.next();
			// Each returned row was selected by an ID that is a map key, so the lookup yields its
			// new ID.
			dbPool.setPool_Id(pools.get(dbPool.getPool_Id()));
			dbPool.update();
			
		}
	
	}

	// Create Pool Entries for Colony  
    private void createColonyPools(YFSContext env, PLT_DbColony colony) {
        EntityRepository er = (EntityRepository) YFCEntityRepositoryImpl.getInstance();
        // Each supported table type gets one colony pool row and one pool master row. Void types
        // are reported and skipped.
        for(String tableType : er.getAllSupportedTableTypes()) {
            if(YFCObject.isVoid(tableType)) {
            	System.out.println("One or more entities do not have proper TableType definitions.");
                
            } 
            else{
                PLT_DbColonyPool oColonyPool = PLT_DbColonyPool.newInstance(env);
                oColonyPool.setColony_Key(colony.getColony_Key());
                oColonyPool.setTable_Type(tableType);
                // The type is uppercased before the check. METADATA gives an ID such as
                // "DEFAULT_METADATA" with no suffix, while CONFIGURATION with version 9.5 gives
                // "DEFAULT_CONFIGURATION_95".
                if(!YFCCommon.equals(tableType.toUpperCase() , "METADATA") )
                	oColonyPool.setPool_Id(colony.getColony_Id() + "_" +  tableType.toUpperCase() + "_" + sVersion.replace(".", ""));
                else
                	oColonyPool.setPool_Id(colony.getColony_Id() + "_" +  tableType.toUpperCase()); // For METADATA Pool
				System.out.println("Inserting Colony Pool.");
                System.out.println("COLONY_KEY - " + oColonyPool.getColony_Key());
                System.out.println("TABLE_TYPE - " + oColonyPool.getTable_Type());
                System.out.println("POOL_ID - " + oColonyPool.getPool_Id());
                // The colony pool row is inserted first, then a pool master row with the same pool
                // ID.
                oColonyPool.insert();
                createPool(env, oColonyPool );
            }
        }
        
    }
    
    // Create a POOL Table Entry
    private void createPool(YFSContext env,PLT_DbColonyPool colonyPool)
    {
         PLT_DbPool oPool=PLT_DbPool.newInstance(env);
         oPool.setPool_Id(colonyPool.getPool_Id());   
         YFCDocument jdbcDoc=YFCDocument.createDocument("jdbc");   
         // The connection settings are DB properties keyed by the dbPool property value plus a
         // suffix, such as "<dbPool>.url".
         String dbpool = Manager.getProperty("dbPool");
         String driverClass=Manager.getDBProperty(dbpool + ".driver");
         String url=Manager.getDBProperty(dbpool + ".url"); 
         String userID=Manager.getDBProperty(dbpool + ".user");
         String password=Manager.getDBProperty(dbpool + ".password");
         String schema=Manager.getDBProperty(dbpool + ".schema");
         // If the pool has no schema setting, the schema owner from si_config is used instead.
         if(YFCObject.isVoid(schema))
         {
        	 schema=Manager.getProperty("si_config", "DB_SCHEMA_OWNER");
         }
         // Each setting becomes a param child with name and value attributes. The serialized jdbc
         // element is stored as the pool config.
         YFCElement paramElem=jdbcDoc.getDocumentElement().createChild("param");
		 paramElem.setAttribute("name", "url");
		 paramElem.setAttribute("value", url);
		 
		 paramElem=jdbcDoc.getDocumentElement().createChild("param");
		 paramElem.setAttribute("name", "user");
		 paramElem.setAttribute("value", userID);
		 
		 paramElem=jdbcDoc.getDocumentElement().createChild("param");
		 paramElem.setAttribute("name", "password");
		 paramElem.setAttribute("value", password);
		 
		 paramElem=jdbcDoc.getDocumentElement().createChild("param");
		 paramElem.setAttribute("name", "driver");
		 paramElem.setAttribute("value", driverClass);
		 
		 paramElem=jdbcDoc.getDocumentElement().createChild("param");
		 paramElem.setAttribute("name", "schema");
		 paramElem.setAttribute("value", schema);
		 			 
		 oPool.setPool_Config(jdbcDoc.getDocumentElement().toString());
		 oPool.insert();  
    }
    
	private void manageColony(YFSContext env, String defaultColonyId,
			String version, String pkPrefix) {

        PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
        pltQryBuilder.appendString("COLONY_ID", "=", defaultColonyId);
        PLT_DbColony oColony = PLT_DbColonyDBHome.getInstance().selectWithWhere(env, pltQryBuilder);
        // For an existing DEFAULT colony, only the version is updated and the pools are renamed
        // for colonies now at that version. No pool rows are created.
        if(oColony != null) {
            oColony.setColony_Version(version);
            System.out.println("Updating Colony Record For COLONY_ID: " + defaultColonyId + " with COLONY_VERSION: " + version);
            oColony.update();
            updateColonyPools(env);
            return;
        }
        // The new colony is inserted before its pools are created, because each pool row takes the
        // colony's key.
        oColony = PLT_DbColony.newInstance(env);
        
        oColony.setColony_Id(defaultColonyId);
        oColony.setColony_Version(version);
        oColony.setPk_Prefix(pkPrefix);
        System.out.println("Inserting Colony Record For COLONY_ID: " + defaultColonyId + " with COLONY_VERSION: " + version);
        oColony.insert();
        createColonyPools(env, oColony);
        
    }
    	
    
}
