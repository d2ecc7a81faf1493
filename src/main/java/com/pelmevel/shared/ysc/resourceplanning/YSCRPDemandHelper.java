package com.pelmevel.shared.ysc.resourceplanning;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;

import java.util.Collection;
import java.util.Set;

/**
 * Aggregates the planned demand of one entity type.
 */
public interface YSCRPDemandHelper {

	/**
	 * The demands selected by the input, one YSCRPDemandAggregate per group of the group-by
	 * attributes; with considerBacklog, incomplete demands of earlier days count too.
	 */
	Collection getAggregatedDemands(YFSContext ctx, YFCDocument inDoc, Set groupByAttributes, boolean considerBacklog);
}
