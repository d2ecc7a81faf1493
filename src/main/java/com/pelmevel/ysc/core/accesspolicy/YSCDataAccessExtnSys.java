package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

/**
 * External-system data access: users of the hub organization (DEFAULT), through which outside
 * systems and the system itself work, see and write all data. For a query (a query builder, not a
 * single document) nothing is added to the query then.
 */
public class YSCDataAccessExtnSys {

	/**
	 * True when the user has full access; see the class comment.
	 */
	public static boolean applyExternalDataAccessPolicy(YFSContext oEnv, PLTQueryBuilder PLTQry, YFS_User oUser,
			Entity _Entity, YSCDataAccessPolicyEntityUtil oAccessPolicy, YSCDataAccessPolicyUtil oPolicyUtil,
			boolean bDocumentCheck) {
		// Only the user is consulted; the query builder, entity and document flag play no part. A
		// null user never has full access.
		return oUser != null && oUser.isHubUser();
	}
}
