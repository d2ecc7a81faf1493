package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.YFCEntity;

/**
 * Enterprise data access: an enterprise user may write the rows whose enterprise column (usage ENTERPRISE) is the user's organization or its primary enterprise.
 */
public class YSCDataAccessEnterprise {

	/**
	 * True when the user may write the entity: see the class comment.
	 */
	public static boolean checkEnterpriseAccessRules(YFSContext oEnv, Entity _Entity, YFCEntity oEntityObject,
			YSCDataAccessPolicyEntityUtil oAccessPolicy, YSCDataAccessPolicyUtil oPolicyUtil) {
		YFS_User oUser = oPolicyUtil.getDataAccessUser(oEnv);
		if (oUser == null) {
			return false;
		}
		// With true, rows of the primary enterprise count too. For example, a user of N1 under
		// enterprise E1 matches N1 or E1.
		return oPolicyUtil.isColumnValueIn(oEntityObject, oAccessPolicy.getColumnsByDSUsageType("ENTERPRISE"),
				oPolicyUtil.getUserOrganizations(oUser, true));
	}
}
