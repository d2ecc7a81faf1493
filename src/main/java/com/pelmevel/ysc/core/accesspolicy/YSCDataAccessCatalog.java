package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.YFCEntity;

/**
 * Catalog data access: within a catalog API, the user may write the rows whose catalog organization column (usage CATALOG) is the user's organization or its primary enterprise, whatever the operation.
 */
public class YSCDataAccessCatalog {

	/**
	 * True when the user may write the entity: see the class comment.
	 */
	public static boolean checkCatalogAccessRules(YFSContext oEnv, Entity _Entity, YFCEntity oEntityObject,
			YSCDataAccessPolicyEntityUtil oAccessPolicy, YSCDataAccessPolicyUtil oPolicyUtil, String sOperation) {
		// Without a data access user, no catalog row is writable.
		YFS_User oUser = oPolicyUtil.getDataAccessUser(oEnv);
		if (oUser == null) {
			return false;
		}
		// With true, the set holds the user's organization and its primary enterprise, so an
		// enterprise's users reach its catalog rows.
		return oPolicyUtil.isColumnValueIn(oEntityObject, oAccessPolicy.getColumnsByDSUsageType("CATALOG"),
				oPolicyUtil.getUserOrganizations(oUser, true));
	}
}
