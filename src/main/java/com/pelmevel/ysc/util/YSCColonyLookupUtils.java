package com.pelmevel.ysc.util;

import com.sterlingcommerce.woodstock.util.frame.colony.mapping.ColonyLookup;
import com.pelmevel.shared.dbclasses.YFS_Enterprise_Colony_MapDBHome;
import com.pelmevel.shared.dbi.YFS_Enterprise_Colony_Map;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * YSCColonyLookupUtils - This class is used to perform colony look up and perform operations related to
 * messaging/colony processing
 * 
 */
public class YSCColonyLookupUtils 
{

	/**
	 * Only the keys of this map matter; the value "Y" is never read. Registration is static, so it
	 * is shared across the whole JVM.
	 */
	static Map<String,String> keyApiMap = new HashMap<String,String>();

	static {

		keyApiMap.put("getOrderList", "Y");
		keyApiMap.put("getShipmentList", "Y");

	}

	/**
	 * This method gives all the colonies for a given Enterprise Code and
	 * Sharded Organization Id
	 * 
	 * @param env
	 *            env object
	 * @param enterpriseCode
	 *            enterprise code
	 * @param shardedOrg
	 *            shared org
	 * @return returns the list of all colonies for a given Enterprise Code and
	 *         Sharded Organization
	 */
	public static List<String> getColonies(YFCDBContext env, String enterpriseCode, String shardedOrg, List<String> colonyList) 
	{

		YFS_Enterprise_Colony_MapDBHome oECMHome = YFS_Enterprise_Colony_MapDBHome.getInstance();

		PLTQueryBuilder qry = new PLTQueryBuilder(oECMHome);

		if (!YFCObject.isVoid(enterpriseCode)) 
		{
			qry.appendString(oECMHome.getColumnName("EnterpriseCode"), "=", enterpriseCode);
		} 
		else 
		{
			// When enterpriseCode is empty, no query is run and the list is returned unchanged.
			// This avoids selecting every mapping row.
			return colonyList;
		}

		if (!YFCObject.isVoid(shardedOrg)) 
		{
			// shardedOrg is optional. The AND is needed only because the enterprise condition is
			// always present before it.
			qry.appendAND();
			qry.appendString(oECMHome.getColumnName("ShardedOrganizationCode"), "=", shardedOrg);
		}

		List<YFS_Enterprise_Colony_Map> retList = new ArrayList<YFS_Enterprise_Colony_Map>();

		// Integer.MAX_VALUE sets no practical row limit, so every mapping for the enterprise is
		// loaded.
		oECMHome.listWithWhere(env, qry, " ORDER BY YFS_ENTERPRISE_COLONY_MAP.SEQUENCE DESC", retList,
				Integer.MAX_VALUE);

		if (!YFCCommon.isVoid(retList)) 
		{
			Iterator<YFS_Enterprise_Colony_Map> itr = retList.iterator();
			while (itr.hasNext()) 
			{
				YFS_Enterprise_Colony_Map oECM = (YFS_Enterprise_Colony_Map) itr.next();
				colonyList.add(oECM.getColony_Id());
			}
		}

		return colonyList;
	}
	
	
	/**
	 * Checks is API is eligible for colony distribution 
	 * @param apiName
	 * @return boolean
	 */
	public static boolean isApiEligibleForProcessing(String apiName) 
	{
		if(keyApiMap.containsKey(apiName)){
			return true;
		}
		return false;
		
	}
	
	
	/**
	 * Return All colonies for an a enterprise code and active colony
	 * @param ctx
	 * @param enterpriseCode
	 */
	public static List<String> getAllColoniesForEnteprise(YFSContext ctx, String enterpriseCode) 
	{
		List<String> colonyList = new ArrayList<String>();
		// The active colony is looked up for a fixed organization code. If none is found, an empty
		// list is returned and the enterprise mappings are not queried.
		String activeColonyId = ColonyLookup.getInstance().getColonyId(ctx, "OrganizationCode","StoreFact");
		
		if(!YFCCommon.isVoid(activeColonyId)){
			// The active colony goes first, ahead of the mapped colonies. It may appear twice if
			// it is also mapped.
			colonyList.add(activeColonyId);
			colonyList =  YSCColonyLookupUtils.getColonies(ctx, enterpriseCode, null, colonyList);			
		}
		
		return colonyList;
	}
}
