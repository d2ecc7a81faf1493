package com.pelmevel.ycp.sm.server;

import com.pelmevel.shared.dbclasses.YFS_Data_Security_GroupDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Security_Group;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

/**
 * Finds the data security group of a user.
 */
public class YCPDataSecurityManager {

	private static final YCPDataSecurityManager INSTANCE = new YCPDataSecurityManager();

	/**
	 * The single instance.
	 */
	public static YCPDataSecurityManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The group named by the user's DATA_SECURITY_GROUP_ID within the user's organization
	 * (group ORGANIZATION_CODE = user ORGANIZATION_KEY); null when the user names no group or
	 * the group does not exist.
	 */
	public YFS_Data_Security_Group getDataSecurityGroup(YFSContext ctx, YFS_User oUser) {
		// A user without a group id costs no query.
		if (YFCObject.isVoid(oUser.getData_Security_Group_Id())) {
			return null;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("DATA_SECURITY_GROUP_ID", "=", oUser.getData_Security_Group_Id());
		// The group's ORGANIZATION_CODE column is compared with the user's organization key, not
		// its code.
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", oUser.getOrganization_Key());
		// The group id and organization together are expected to pick at most one group.
		return YFS_Data_Security_GroupDBHome.getInstance().selectWithWhere(ctx, qb);
	}
}
