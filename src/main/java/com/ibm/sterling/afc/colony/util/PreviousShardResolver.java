package com.ibm.sterling.afc.colony.util;

import com.pelmevel.shared.ycp.YFSContext;

/**
 * Finds the shard (colony) an enterprise's data was kept in before the one it is kept in now,
 * so reads of sharded entities can look there too.
 */
public interface PreviousShardResolver {

	/**
	 * The colony the enterprise's data was in before its current colony, or null when it has
	 * always been in one.
	 */
	String getPreviousShard(YFSContext ctx, String enterpriseCode);
}
