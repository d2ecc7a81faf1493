/*
 * Wraps term aggregation results as a map from aggregation name to a map of term to document
 * count, with lookups by name.
 */
package com.pelmevel.ssi.provider.elasticsearch;

import com.pelmevel.ssi.provider.AggregationResultDoc;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ESTermAggregationResultDoc implements AggregationResultDoc {

	final Map<String, Map<String, Long>> aggregations;
	
	public ESTermAggregationResultDoc(Map<String, Map<String, Long>> aggregations) {
		this.aggregations = aggregations;
	}
	
	@Override
	public Map<String, Map<String, Long>> getAggregations() {
		return aggregations;
	}

	@Override
	public Map<String, Long> getAggregationValueCount(String name) {
		// Returns null when no aggregation has this name.
		if (aggregations.containsKey(name)) 
			return aggregations.get(name);
		
		return null;
	}

	@Override
	public Set<String> getAggregationValues(String name) {
		if (aggregations.containsKey(name)) 
			return aggregations.get(name).keySet();
		
		return null;
	}

	@Override
	public Collection<String> getColonyIds() {
		// Unlike the other lookups, a missing ColonyId aggregation gives an empty list, not null;
		// for example, {ColonyId={C1=5, C2=2}} gives C1 and C2.
		if (aggregations.containsKey("ColonyId")) 
			return aggregations.get("ColonyId").keySet();
		
		return Collections.emptyList();
	}

}
