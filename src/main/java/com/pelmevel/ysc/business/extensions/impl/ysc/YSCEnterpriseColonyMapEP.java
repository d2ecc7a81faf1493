/*
 * Keeps the enterprise colony map table in step with organization changes when colony support is
 * enabled. contribute first resolves the org's enterprise into enterpriseOrg, then dispatches by
 * extension point: after insert it may add a row, before delete it removes rows, and before update
 * it loads the stored org into oldOrg and reconciles the difference. A row ties an enterprise code
 * and a seller org code to the seller's colony and is written only when that colony differs from
 * the enterprise's. The helpers read the enterpriseOrg and oldOrg fields, so they depend on
 * contribute having set them earlier in the same call.
 */
package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.YFS_Enterprise_Colony_MapDBHome;
import com.pelmevel.shared.dbi.YFS_Enterprise_Colony_Map;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.shared.ysc.util.YSCMultiColonyHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YSCEnterpriseColonyMapEP implements YCPExtension
{
	private final static YFCLogCategory logger =  YFCLogCategory.instance(YSCEnterpriseColonyMapEP.class);
	/**
	 * Read once when the class loads; when it is false, contribute does nothing at all.
	 */
	private static boolean _bIsMultiSchemaEnabled =  ColonyUtil.isEnabled();
    private static YFS_Enterprise_Colony_MapDBHome dbhome = YFS_Enterprise_Colony_MapDBHome.getInstance();
    
	/**
	 * Set by contribute for sellers and enterprises; for an org that is neither, it keeps whatever
	 * value an earlier call left.
	 */
	private YFS_Organization enterpriseOrg = null;
	/**
	 * Set only on BEFORE_UPDATE and read only by updateEnterpriseColonyMap.
	 */
	private YFS_Organization oldOrg = null;
    public YSCEnterpriseColonyMapEP()
    {
       
    }
    public void contribute(YFSContext env,String extensionPoint,Object context)
    {
    	if (_bIsMultiSchemaEnabled)
    	{
    		YFS_Organization org = (YFS_Organization) context;
    	
	        if (logger.isVerboseEnabled()) {
    			if(logger.isVerboseEnabled())logger.verbose("Inside YSCEnterpriseColonyMapEP :: extensionPoint: "+extensionPoint + " Org: "+ org.getOrganization_Code());
	    	}
	        
	        if (org.isSeller() && !org.isEnterprise()) {
	        	// A seller that is not itself an enterprise is compared against its primary
	        	// enterprise, fetched through the context cache by key.
	        	enterpriseOrg = YSCFactory.getCache(env).getOrganization(env, org.getPrimary_Enterprise_Key(), true);
	        }
	        else if (org.isEnterprise()) {
	        	enterpriseOrg = org;
	        }
	        
	        if(YFCObject.equals("dbclasses.YFS_Organization.AFTER_INSERT",extensionPoint))
	        {
	        	populateEnterpriseColonyMap(env, org);
	        }
	        else if(YFCObject.equals("dbclasses.YFS_Organization.BEFORE_DELETE",extensionPoint))
	        {
	        	deleteEnterpriseColonyMap(env, org);
	        }
	        else if(YFCObject.equals("dbclasses.YFS_Organization.BEFORE_UPDATE",extensionPoint)) 
	        {		
	        	// Fetch the DB object for the org code as part of the cached org might already have updated values
	        	oldOrg = YSCFactory.getInstance().getOrganization(env, org.getOrganization_Code(), false);//bReloadCache - false
	        	
	        	updateEnterpriseColonyMap(env, org);
	          
	        }
        }
    }

    /**
     * Only sellers that are not enterprises get a map row; inserting an enterprise adds nothing.
     */
    private void populateEnterpriseColonyMap(YFSContext env, YFS_Organization org) {

    	if(org.isSeller() && !org.isEnterprise()) {

    		insertForSellerOrg(env, org);
    	}
    }

    private void updateEnterpriseColonyMap(YFSContext env, YFS_Organization org)
    {
    	if (logger.isVerboseEnabled()) {
    		if (logger.isVerboseEnabled()) logger.verbose("Inside updateEnterpriseColonyMap");
    		if (logger.isVerboseEnabled()) logger.verbose("oldOrg.getPrimary_Enterprise_Key() : " + oldOrg.getPrimary_Enterprise_Key());
    	}

    	PLTQueryBuilder builder = new PLTQueryBuilder();

    	
    	// When an org stops being an enterprise, every row whose enterprise code equals its old
    	// primary enterprise key is removed.
    	if(oldOrg.isEnterprise() && !org.isEnterprise())
    	{
    		builder.appendString(dbhome.getColumnName("EnterpriseCode"), "=", oldOrg.getPrimary_Enterprise_Key());
    		executeDelete(env, builder, "enterprisecode", org.getOrganization_Code());
    	}	
    	
       	// The branches are exclusive: losing the seller flag deletes the old pair's rows, gaining
       	// it inserts as for a new org, and staying a non-enterprise seller reconciles enterprise
       	// and colony changes.
       	if(oldOrg.isSeller() && !org.isSeller()) {

       		// Delete the enterprise and seller org entry 
    		executeDelete(env, getPLTQueryForColonyMapList(env, oldOrg), "sellerorg", org.getOrganization_Code());
    		
    	} else if (!oldOrg.isSeller() && org.isSeller()) {
    		
    		populateEnterpriseColonyMap(env, org);
    	} else if(org.isSeller() && !org.isEnterprise()) {

    		if(!YFCCommon.equals(org.getPrimary_Enterprise_Key(), oldOrg.getPrimary_Enterprise_Key())) {
    			// Delete the org and seller org entry for the previous enterprise
    			executeDelete(env, getPLTQueryForColonyMapList(env, oldOrg), "sellerorg", org.getOrganization_Code());
    		}

    		// Insert a new entry if the seller's assigned colony has changed
    		if (logger.isVerboseEnabled()) {
    			if(logger.isVerboseEnabled())logger.verbose("Seller ColonyId before "+oldOrg.getAssigned_Colony_Id() + " Seller ColonyId now " + org.getAssigned_Colony_Id());
    		}
    		// A changed colony adds a new row without removing old ones unless the enterprise also
    		// changed; for example, with one row at sequence 1 and the colony moving from A to B,
    		// a second row gets sequence 2.
    		if(!YFCCommon.equals(org.getAssigned_Colony_Id(), oldOrg.getAssigned_Colony_Id())) {

    			insertForSellerOrg(env, org);
    		}
			else
			{
				//if no existing entry found, create one
				builder = getPLTQueryForColonyMapList(env, org);
				// Insertion here is still subject to insertForSellerOrg's check that the seller's
				// colony differs from the enterprise's.
				List<YFS_Enterprise_Colony_Map> entColList = dbhome.listWithWhere(env, builder, Integer.MAX_VALUE);
				
				if (YFCCommon.isVoid(entColList) || entColList.size() < 1) {
					insertForSellerOrg(env, org);
				}
			}
	
	    } 
    
    }	
    
    
    private void insertForSellerOrg(YFSContext env, YFS_Organization org) {
    	
    	if (logger.isVerboseEnabled()) {
    		if(logger.isVerboseEnabled())logger.verbose("Enterprise ColonyId " + enterpriseOrg.getAssigned_Colony_Id() + " Seller ColonyId " + org.getAssigned_Colony_Id());
   		}
		// A seller in the same colony as its enterprise gets no row, so lookups for it fall back
		// to the enterprise's colony handling.
		if(!YFCCommon.equals(enterpriseOrg.getAssigned_Colony_Id(), org.getAssigned_Colony_Id()))
		{
			if (logger.isVerboseEnabled()) {
	    		if(logger.isVerboseEnabled())logger.verbose("Inserting for sellerorg  " + org.getOrganization_Code());
			}
			YFS_Enterprise_Colony_Map entCol = YFS_Enterprise_Colony_Map.newInstance(env);
			entCol.setEnterprise_Code(org.getPrimary_Enterprise_Key());
			entCol.setSharded_Organization_Code(org.getOrganization_Code());
			entCol.setColony_Id(org.getAssigned_Colony_Id());
			
			// Use the lowest sequence not yet taken for this enterprise and seller org
			entCol.setSequence(getNextEnterpriseColonyMapSequence(env, org.getPrimary_Enterprise_Key(), org.getOrganization_Code()));
			entCol.insert();			
			
			// The cached colony map for the enterprise is cleared so later lookups see the new
			// row.
			YSCMultiColonyHelper.clearColonyMapForEnterprise(org.getPrimary_Enterprise_Key());

    	}	

    }
    
    /**
     * Filters on both the primary enterprise key and the seller org code, matching the rows one
     * seller has under one enterprise.
     */
    private PLTQueryBuilder getPLTQueryForColonyMapList(YFSContext env, YFS_Organization org) {
        
    	PLTQueryBuilder builder = new PLTQueryBuilder();
   	    builder.appendString(dbhome.getColumnName("EnterpriseCode"), "=", org.getPrimary_Enterprise_Key());
	    builder.appendAND().appendString(dbhome.getColumnName("ShardedOrganizationCode"), "=", org.getOrganization_Code());
	    
	    return builder;
    }

    private void deleteEnterpriseColonyMap(YFSContext env,
            YFS_Organization org)
    {
    	if (logger.isVerboseEnabled()) {
    		if (logger.isVerboseEnabled()) logger.verbose("Inside deleteEnterpriseColonyMap");
    	}
        PLTQueryBuilder builder = new PLTQueryBuilder();
       
        // Deleting an enterprise removes all rows under its primary enterprise key; deleting a
        // seller removes only its own pair's rows; other orgs touch nothing.
        if(org.isEnterprise())
        {
	        builder.appendString(dbhome.getColumnName("EnterpriseCode"), "=", org.getPrimary_Enterprise_Key());
	        
	        executeDelete(env, builder, "enterprisecode", org.getOrganization_Code());
        }
        else if (org.isSeller()) {
        	
            builder.appendString(dbhome.getColumnName("EnterpriseCode"), "=", org.getPrimary_Enterprise_Key());
            builder.appendAND()
                   .appendString(dbhome.getColumnName("ShardedOrganizationCode"), "=", org.getOrganization_Code());
            
            executeDelete(env, builder, "sellerorg", org.getOrganization_Code());
        }
    }

    /**
     * Each listed row is reselected by primary key for update, and rows that no longer exist are
     * skipped; for each remaining row the enterprise's cache is cleared before the delete. type
     * and org are used only in the log message.
     */
    private void executeDelete(YFSContext env, PLTQueryBuilder builder, String type, String org) {
    	
    	List<YFS_Enterprise_Colony_Map> entColList = dbhome.listWithWhere(env, builder, Integer.MAX_VALUE);
        
	    YFS_Enterprise_Colony_Map entColUpd;
	    
	    for(YFS_Enterprise_Colony_Map entCol : entColList)
	    {
	    	entColUpd = dbhome.selectWithPKForUpd(env, entCol.getEnterprise_Colony_Map_Key());
	    	
	    	if(!YFCCommon.isVoid(entColUpd))
	    	{
				if (logger.isVerboseEnabled()) {
		    		if(logger.isVerboseEnabled())logger.verbose("Deleting for "+type + " : " + org);
				}
				YSCMultiColonyHelper.clearColonyMapForEnterprise(entCol.getEnterprise_Code()); 	
	            entCol.delete();
	    	}
	    }
    }


    /**
     * Returns the smallest positive integer not already used as a sequence for the pair: existing
     * {1, 2, 4} gives 3, no rows gives 1, and {1, 2, 3} gives 4.
     */
    private long getNextEnterpriseColonyMapSequence(YFSContext env, String sEnterprise, String sShardedOrg)
    {
		logger.beginTimer("getNextEnterpriseColonyMapSequence");
		YFS_Enterprise_Colony_MapDBHome oECMHome = YFS_Enterprise_Colony_MapDBHome.getInstance();
		PLTQueryBuilder qry = new PLTQueryBuilder((YFCEntityDBHome) oECMHome);
		qry.appendString(oECMHome.getColumnName("EnterpriseCode"), "=", sEnterprise);
		qry.appendAND();
		qry.appendString(oECMHome.getColumnName("ShardedOrganizationCode"), "=", sShardedOrg);
		if(logger.isDebugEnabled()) logger.debug("Getting Next Higher Sequence: " + qry.getReadableWhereClause()) ; 
		List<YFS_Enterprise_Colony_Map> lstECM = oECMHome.listWithWhere(env, qry, Integer.MAX_VALUE);

		// Prepare Set of Existing Sequences
		Set<Integer> seqSet = new HashSet<Integer>(); 
		for (YFS_Enterprise_Colony_Map oECM : lstECM) {
			// Sequences are read as int, so the search and the returned value stay in the int
			// range even though a long is returned.
			int curSeq = oECM.getSequence().intValue();
			seqSet.add(curSeq);
		}
		
		int iNextSeqToUse = 1; 
		// Search for NextAvailable Sequence 
		for(int i = iNextSeqToUse;i < Integer.MAX_VALUE;i++){
			Integer seq = new Integer(i);
			if(!seqSet.contains(seq)){
				iNextSeqToUse = seq;
				break;
			}
		}
		logger.endTimer("getNextEnterpriseColonyMapSequence");
		return iNextSeqToUse;
	}
    
}
