package com.pelmevel.shared.ysc.util;

import com.pelmevel.shared.ycp.YFSContext;
import com.sterlingcommerce.woodstock.util.frame.colony.PoolNameResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The colonies data lives in.
 */
public class YSCMultiColonyHelper {

	/**
	 * The colonies that may hold an enterprise's data: every configured colony when several are
	 * in use, else the single DEFAULT colony.
	 */
	public static List<String> getColonies(YFSContext ctx, String enterpriseCode) {
		List<String> colonies = new ArrayList<String>();
		YSCColonyDbHelper helper = YSCColonyDbHelper.getInstance();
		// When several colonies are off, or none are configured, the list falls back to DEFAULT.
		if (helper.isMultiSchemaEnabled()) {
			for (YSCColonyDbHelper.Colony c : helper.getColonyList()) {
				colonies.add(c.getColonyId());
			}
		}
		// Never returns an empty list.
		if (colonies.isEmpty()) {
			colonies.add(PoolNameResolver.DEFAULT_COLONY);
		}
		return colonies;
	}

	/**
	 * Forgets what is kept of an enterprise's colony map. The colonies are read afresh on each
	 * getColonies call, so nothing is kept that could go stale.
	 */
	public static void clearColonyMapForEnterprise(String enterpriseCode) {
	}
}
