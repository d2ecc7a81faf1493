package com.pelmevel.ssi.provider;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Aggregation results keyed by aggregation name, each mapping a value to its count;
 * getAggregationValueCount and getAggregationValues read one entry of that map.
 */
public interface AggregationResultDoc extends Doc {
	
	/**
	 * @return name-value pairs of aggregations computed by the search 
	 */
	public Map<String,Map<String,Long>> getAggregations();

	
	/**
	 * @param aggregationName: name of aggregation
	 * @return values of the aggregation and their counts
	 */
	public Map<String, Long> getAggregationValueCount( String aggregationName);

	/**
	 * @param aggregationName: name of aggregation
	 * @return values of the aggregation
	 */
	public Set<String> getAggregationValues( String aggregationName);
	
	
	
	/**
	 * returns all the objects matching the aggregations in a collection
	 */
	public Collection<String> getColonyIds();

}
