package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.ycp.YFSContext;

import java.util.HashMap;

/**
 * The data access policy values cached for one context (kept as the context's user object
 * YSCDataAccessPolicyCacheContainer).
 */
public class YSCDataAccessPolicyCacheContainer extends HashMap<String, Object> {

	private static final String KEY = "YSCDataAccessPolicyCacheContainer";

	/**
	 * The container of the context, made on first use.
	 */
	public static YSCDataAccessPolicyCacheContainer getInstance(YFSContext ctx) {
		// The container lives in the context, so cached values last as long as the context and are
		// not shared between contexts.
		YSCDataAccessPolicyCacheContainer c = (YSCDataAccessPolicyCacheContainer) ctx.getUserObject(KEY);
		if (c == null) {
			c = new YSCDataAccessPolicyCacheContainer();
			ctx.setUserObject(KEY, c);
		}
		return c;
	}
}
