/*
 * Narrows a facet with its own query-string queries and query filters; both lists are stored and
 * returned exactly as passed, so either may be null.
 */
package com.pelmevel.ssi.provider.search.qb;

import java.util.List;

public class FacetFilter {
	
	private List<QueryStringBooleanQuery> queries;
	private List<QueryFilter> queryFilter;
	
	
	public FacetFilter(
			List<QueryStringBooleanQuery> queries,
			List<QueryFilter> queryFilter) {
		super();
		this.queries = queries;
		this.queryFilter = queryFilter;
	}


	public List<QueryStringBooleanQuery> getQueries() {
		return queries;
	}


	public List<QueryFilter> getQueryFilters() {
		return queryFilter;
	}
	

}
