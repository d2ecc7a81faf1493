package com.pelmevel.ysc.util;

import com.ibm.sterling.afc.colony.util.PreviousShardResolver;
import com.pelmevel.shared.ycp.YFSContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The previous shard of an enterprise from its colony map (YFS_ENTERPRISE_COLONY_MAP): the
 * colony of the next lower sequence after its current (highest) one.
 */
public class YSCPreviousShardResolverImpl implements PreviousShardResolver {

	/**
	 * The colony the enterprise was mapped to before its current one, or null.
	 */
	public String getPreviousShard(YFSContext ctx, String enterpriseCode) {
		// Index 0 is taken as the current colony. With one or no mapping there is no previous
		// colony, so the result is null.
		List<String> colonies = YSCColonyLookupUtils.getColonies(ctx, enterpriseCode, null, new ArrayList<String>());
		return colonies.size() > 1 ? colonies.get(1) : null;
	}
}
