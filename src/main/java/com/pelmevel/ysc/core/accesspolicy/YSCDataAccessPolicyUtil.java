package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;

/**
 * Data access policy helpers for a context.
 */
public class YSCDataAccessPolicyUtil {

	private static final YSCDataAccessPolicyUtil INSTANCE = new YSCDataAccessPolicyUtil();

	/**
	 * The helper for the context.
	 */
	public static YSCDataAccessPolicyUtil getInstance(YFSContext ctx) {
		return INSTANCE;
	}

	/**
	 * The user whose data access applies: the user (login id) running the context, or null when
	 * no such user exists.
	 */
	public YFS_User getDataAccessUser(YFSContext ctx) {
		return YCPFactory.getInstance().getUser(ctx, ctx.getUserId(), null);
	}
}
