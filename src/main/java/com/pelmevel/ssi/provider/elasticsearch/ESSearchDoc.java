/*
 * Carries every input for one Elasticsearch search request: index and type, search type, explain
 * flag, paging offset and size, returned fields, a query builder, an optional filter builder,
 * facets, sorts, aggregations and a raw query string. The two shorter constructors pass null for
 * the parts they lack to the full one. After construction the object is only read through its
 * getters.
 */
package com.pelmevel.ssi.provider.elasticsearch;

import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.facet.FacetBuilder;
import org.elasticsearch.search.sort.SortBuilder;

public class ESSearchDoc implements Doc {
	private static final YFCLogCategory logger = YFCLogCategory.instance(ESSearchDoc.class);
	
	final String index;
	final String type;
	final SearchType searchType;
	final boolean explain;
	final int from;
	final int size;
	final String[] fields;

	final QueryBuilder qb;
	final FilterBuilder fb;
	final List<FacetBuilder> facets = new ArrayList<FacetBuilder>();
	final List<SortBuilder> sorts = new ArrayList<SortBuilder>();
	final List<AbstractAggregationBuilder> aggregations = new ArrayList<AbstractAggregationBuilder>();
	final String rawQuery;

	public ESSearchDoc(String index, String type, SearchType searchType, boolean explain,
			int from, int size, String[] fields, QueryBuilder qb, List<AbstractAggregationBuilder> aggregations) {
		this(index, type, searchType, explain, from, size, fields, qb, null, null, null, aggregations, null);
	}
	
	public ESSearchDoc(String index, String type, SearchType searchType, boolean explain,
			int from, int size, String[] fields, QueryBuilder qb) {
		this(index, type, searchType, explain, from, size, fields, qb, null, null, null, null, null);
	}
	
	public ESSearchDoc(String index, String type, SearchType searchType, boolean explain,
			int from, int size, String[] fields, QueryBuilder qb, FilterBuilder fb,
			List<FacetBuilder> facets, List<SortBuilder> sorts, List<AbstractAggregationBuilder> aggr, String rawQuery) {
		// Lowercased because Elasticsearch index names must be lowercase; a null index throws
		// NullPointerException.
		this.index = index.toLowerCase();
		this.type = type;
		this.searchType = searchType;
		this.explain = explain;
		this.from = from;
		this.size = size;
		this.fields = fields;

		this.qb = qb;
		this.fb = fb;
		// Items are copied into this object's own lists, so a null argument leaves an empty list
		// and later changes to the caller's list do not show here. The fields array, by contrast,
		// is kept as given.
		if (facets != null)
			this.facets.addAll(facets);
		
		if (sorts != null)
			this.sorts.addAll(sorts);
		
		if (aggr != null)
			this.aggregations.addAll(aggr);
		
		this.rawQuery = rawQuery;
	}
	
	@Override
	public String toString() {

		// Prints index, type and the query text that Utils.toString renders.
		return index + "/" + type + " '" + Utils.toString(qb) + "'";

	}

	public String getIndex() {
		return index;
	}

	public String getType() {
		return type;
	}

	public SearchType getSearchType() {
		return searchType;
	}

	public boolean isExplain() {
		return explain;
	}

	public int getFrom() {
		return from;
	}

	public int getSize() {
		return size;
	}

	public String[] getFields() {
		return fields;
	}

	public QueryBuilder getQb() {
		return qb;
	}

	public FilterBuilder getFb() {
		return fb;
	}

	public List<FacetBuilder> getFacets() {
		return facets;
	}

	public List<SortBuilder> getSorts() {
		return sorts;
	}

	public List<AbstractAggregationBuilder> getAggregations() {
		return aggregations;
	}

	public String getRawQuery() {
		return rawQuery;
	}
	
}
