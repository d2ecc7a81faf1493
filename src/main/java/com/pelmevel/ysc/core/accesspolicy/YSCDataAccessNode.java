package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.YFCEntity;

/**
 * Node data access: a node user may write the rows whose node column (usage NODE) is the user's organization (the node).
 */
public class YSCDataAccessNode {

	/**
	 * True when the user may write the entity: see the class comment.
	 */
	public static boolean checkNodeAccessRules(YFSContext oEnv, Entity _Entity, YFCEntity oEntityObject,
			YSCDataAccessPolicyEntityUtil oAccessPolicy, YSCDataAccessPolicyUtil oPolicyUtil) {
		YFS_User oUser = oPolicyUtil.getDataAccessUser(oEnv);
		if (oUser == null) {
			return false;
		}
		// With false, only the user's own organization counts, not its primary enterprise, so a
		// node user reaches only that node's rows.
		return oPolicyUtil.isColumnValueIn(oEntityObject, oAccessPolicy.getColumnsByDSUsageType("NODE"),
				oPolicyUtil.getUserOrganizations(oUser, false));
	}
}
