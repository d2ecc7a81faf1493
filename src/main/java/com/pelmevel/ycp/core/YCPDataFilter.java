package com.pelmevel.ycp.core;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Data-security helpers of the list APIs.
 */
public class YCPDataFilter {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPDataFilter.class);

	/**
	 * The user of the context (by its login id), or null.
	 */
	public static YFS_User getUser(YFSContext ctx) {
		// Callers must allow for null when no user is stored under the context's user ID.
		return YCPFactory.getInstance().findUser(ctx, ctx.getUserId(), null);
	}
}
