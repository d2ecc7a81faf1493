package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbclasses.YFS_Data_Access_Policy_RulesDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Access_Policy_Rules;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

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

	/**
	 * The data access policy rules (the first YFS_DATA_ACCESS_POLICY_RULES row), or null.
	 */
	public YFS_Data_Access_Policy_Rules getDataAccessPolicyRules(YFSContext ctx) {
		return YFS_Data_Access_Policy_RulesDBHome.getInstance().selectWithWhere(ctx, new PLTQueryBuilder(false));
	}
}
