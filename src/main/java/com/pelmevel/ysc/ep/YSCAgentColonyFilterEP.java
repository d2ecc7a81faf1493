/*
 * Narrows the enterprise list in a colony filter context to the enterprises whose OrganizationCode
 * maps to the context's colony ID. The old list is replaced with a new one.
 */
package com.pelmevel.ysc.ep;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyConfig;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyEnterpriseFilterContext;
import com.pelmevel.shared.dbi.YFS_Enterprise;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements any logic to do custom colony filtering for different agent calls OOTB.
 * 
 *
 */
public class YSCAgentColonyFilterEP implements YCPExtension {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCAgentColonyFilterEP.class);
	@Override
	public void contribute(YFSContext ctx, String extensionPoint, Object objcontext) {
		ColonyEnterpriseFilterContext context = (ColonyEnterpriseFilterContext) objcontext;
	
		// A new list is built and swapped in at the end instead of removing entries while
		// iterating. Its capacity is the input size, the largest the result can be.
		List<YFS_Enterprise> ret = new ArrayList<YFS_Enterprise>(context.enterpriseList.size());
		for (Object entobj : context.enterpriseList) {
			YFS_Enterprise oEnterprise = (YFS_Enterprise) entobj;
			// check the enterprise colony here!
			String enterpriseColony = ColonyConfig.getInstance().getColonyIdMapping(ctx, "OrganizationCode", oEnterprise.getEnterprisecode());
						
			// Enterprises whose mapped colony differs are dropped. With verbose logging on, each
			// one is logged with both colony values.
			if(YFCCommon.equals(context.colonyId, enterpriseColony)) {
				ret.add( oEnterprise );
			}
			else if(cat.isVerboseEnabled() && cat.isVerboseEnabled()) {
				cat.verbose("Ignoring enterprise " + oEnterprise.getEnterprisecode() + ", Colony " + enterpriseColony + ", Expected " + context.colonyId);
			}
		}

		// Return the list of enterprises now!
		context.enterpriseList = ret;
		
	}
	
	
}
