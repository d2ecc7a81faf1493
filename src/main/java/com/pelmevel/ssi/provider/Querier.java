package com.pelmevel.ssi.provider;

import com.pelmevel.ssi.provider.search.qb.AbstractFacet;
import com.pelmevel.ssi.provider.search.qb.QueryFilter;
import com.pelmevel.ssi.provider.search.qb.QueryStringBooleanQuery;
import com.pelmevel.ssi.provider.search.qb.ResultFilter;
import com.pelmevel.ssi.provider.search.qb.Sort;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

/**
 * The constructor of a Querier should pick up the list of fields that are to be
 * returned from the configuration object. It cant be dynamically passed in. It
 * should build the appropriate {@link Doc} that would be sent to the datastore
 * for execution. Each specialized querier should extend off this general one.
 */
public interface Querier {

	/**
	 * Builds a search doc from an index document alone.
	 */
	Doc getSearchDoc(String index, YFCDocument indexDoc)
			throws QuerierException;
	/**
	 * from and size select the page of hits; sortIgnoreCaseFields names the fields sorted without
	 * regard to case.
	 */
	Doc getSearchDoc(String index, String type, boolean explain, int from, int size, String[] sortIgnoreCaseFields, YFCElement indexElem)
			throws QuerierException;
	/**
	 * fetchResults chooses whether hits come back along with the aggregations; searchResultFields
	 * limits the fields returned for them.
	 */
	Doc getAggregationSearchDoc(String index, String type, String[] aggregationField, boolean fetchResults, String[] searchResultFields, YFCElement indexElem) throws QuerierException;
	/**
	 * Builds a query from already parsed parts; rawQuery travels with the structured lists.
	 */
	public Doc getDefaultSearchDoc( final String index, final String type, final boolean explain,
			final int from, final int size, final String[] sortIgnoreCaseFields, 
			List<QueryStringBooleanQuery> boolQueries, List<QueryFilter> queryFilters,
			List<ResultFilter> resultFilterList, List<Sort> sort,
			List<AbstractFacet> facetsList, String rawQuery) ;
}
