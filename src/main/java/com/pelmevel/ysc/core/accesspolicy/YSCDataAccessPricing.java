package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.YFCEntity;

/**
 * Pricing data access: within a pricing API, the user may write the rows whose pricing
 * organization column (usage PRICING) is the user's organization or its primary enterprise.
 */
public class YSCDataAccessPricing {

	/**
	 * True when the user may write the entity: see the class comment.
	 */
	public static boolean isPricingDataAccessGranted(YFSContext oEnv, Entity _Entity, YFCEntity oEntityObject,
			YSCDataAccessPolicyEntityUtil oAccessPolicy, YFS_User oUser, YSCDataAccessPolicyUtil oPolicyUtil) {
		// The user is passed in rather than looked up, and a null user is denied. The set includes
		// the primary enterprise.
		return oUser != null && oPolicyUtil.isColumnValueIn(oEntityObject, oAccessPolicy.getColumnsByDSUsageType("PRICING"),
				oPolicyUtil.getUserOrganizations(oUser, true));
	}
}
