package com.pelmevel.ssi.provider.search;

import com.pelmevel.ssi.provider.search.qb.AbstractFacet;
import com.pelmevel.ssi.provider.search.qb.QueryFilter;
import com.pelmevel.ssi.provider.search.qb.QueryStringBooleanQuery;
import com.pelmevel.ssi.provider.search.qb.ResultFilter;
import com.pelmevel.ssi.provider.search.qb.Sort;

import java.util.List;

/**
 * Holds the parts of a query: query string clauses, filters, sorts and facets, or a raw query to
 * run instead.
 */
public interface QueryContext {
	/**
	 * @return list of query string queries in the context.
	 */
	public List<QueryStringBooleanQuery> getQueryStringQueries();
	
	/**
	 * @return list of query filters in the context.
	 */
	public List<QueryFilter> getQueryFilters();
	
	
	/**
	 * @return list of result filters in the context.
	 */
	public List<ResultFilter> getResultFilters();
	
	/**
	 * @return list of sort in the context.
	 */
	public List<Sort> getSorts();
	
	/**
	 * @return  list of facet in the context.
	 */
	public List<AbstractFacet> getFacets();
	
	/**
	 * @return  raw query to be executed
	 */
	public String getRawQuery();
}
