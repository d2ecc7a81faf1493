package com.ibm.sterling.afc.colony.util;

import com.pelmevel.shared.ycp.YFSContext;

/**
 * Shard lookups for sharded entities, answered by the previous-shard resolver a module
 * registers.
 */
public class EntityShardUtil {

	/**
	 * volatile so a registration on one thread is seen by readers on others. A later registration
	 * replaces the earlier one, and null removes it.
	 */
	private static volatile PreviousShardResolver resolver;

	/**
	 * Makes the resolver answer previous-shard lookups from now on.
	 */
	public static void registerPreviousShardResolver(PreviousShardResolver r) {
		resolver = r;
	}

	/**
	 * The resolver registered, or null.
	 */
	public static PreviousShardResolver getPreviousShardResolver() {
		return resolver;
	}

	/**
	 * The colony the enterprise's data was in before its current one; null when there is none or
	 * no resolver is registered.
	 */
	public static String getPreviousShard(YFSContext ctx, String enterpriseCode) {
		// Read once, so a concurrent registration of null between the test and the call cannot
		// cause a NullPointerException.
		PreviousShardResolver r = resolver;
		return r == null ? null : r.getPreviousShard(ctx, enterpriseCode);
	}
}
