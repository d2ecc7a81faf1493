package com.pelmevel.shared.ysc.changedata;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;

/**
 * Data sync facts of a context.
 */
public class YSCDataSyncUtil {

	/**
	 * The organization changes of the context belong to: the organization of the context's
	 * user, or null when the user is not stored.
	 */
	public static String getOrganizationCodeFromContext(YFSContext ctx) {
		// The result is the user's Organization_Key, or null when no user is found for
		// ctx.getUserId().
		YFS_User user = YSCFactory.getInstance().getUser(ctx, ctx.getUserId(), true);
		return user == null ? null : user.getOrganization_Key();
	}
}
