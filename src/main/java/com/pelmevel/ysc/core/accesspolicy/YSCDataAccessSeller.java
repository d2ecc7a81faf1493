package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.YFCEntity;

/**
 * Seller data access: a seller user may write the rows whose seller column (usage SELLER) is the user's organization.
 */
public class YSCDataAccessSeller {

	/**
	 * True when the user may write the entity: see the class comment.
	 */
	public static boolean checkSellerAccessRules(YFSContext oEnv, Entity _Entity, YFCEntity oEntityObject,
			YSCDataAccessPolicyEntityUtil oAccessPolicy, YSCDataAccessPolicyUtil oPolicyUtil) {
		YFS_User oUser = oPolicyUtil.getDataAccessUser(oEnv);
		if (oUser == null) {
			return false;
		}
		// With false, only the user's own organization counts, so rows of its primary enterprise
		// stay out of reach.
		return oPolicyUtil.isColumnValueIn(oEntityObject, oAccessPolicy.getColumnsByDSUsageType("SELLER"),
				oPolicyUtil.getUserOrganizations(oUser, false));
	}
}
