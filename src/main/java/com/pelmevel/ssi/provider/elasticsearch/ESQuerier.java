/*
 * Turns search requests into ESSearchDoc objects, each carrying an index, a type, a search type,
 * paging, the fields to return and a prepared Elasticsearch query. The XML-based methods parse a
 * query document or element through ESXAPIQueryBuilder. The aggregation variant adds terms
 * aggregations and can switch to a count-only search. getDefaultSearchDoc instead builds the query
 * from typed query, filter, facet and sort parts through ESQueryBuilder. The XML-based methods
 * reject a null index or input with NullPointerException and wrap any failure during building in
 * ESQuerierException.
 */
package com.pelmevel.ssi.provider.elasticsearch;

import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.Querier;
import com.pelmevel.ssi.provider.elasticsearch.qb.ESQueryBuilder;
import com.pelmevel.ssi.provider.elasticsearch.query.ESXAPIQueryBuilder;
import com.pelmevel.ssi.provider.search.qb.AbstractFacet;
import com.pelmevel.ssi.provider.search.qb.QueryFilter;
import com.pelmevel.ssi.provider.search.qb.QueryStringBooleanQuery;
import com.pelmevel.ssi.provider.search.qb.ResultFilter;
import com.pelmevel.ssi.provider.search.qb.Sort;
import com.pelmevel.ssi.utils.SCUtils;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.terms.TermsBuilder;

public class ESQuerier implements com.pelmevel.ssi.provider.Querier {
	private static final YFCLogCategory logger = YFCLogCategory.instance(ESQuerier.class);

	@Override
	public Doc getSearchDoc(String index, YFCDocument indexDoc) throws ESQuerierException {
		if (index == null)
			throw new NullPointerException("indexName passed was 'null'");

		if (indexDoc == null)
			throw new NullPointerException("indexDoc passed was 'null'");

		// In this overload the type is fixed and the caller cannot choose it.
		final String type = "details";

		ESSearchDoc doc = null;
		try {
			// Explain is off, paging covers the first 1000 hits, and the returned fields are the
			// list SCUtils gives for this index and type.
			doc = new ESSearchDoc(index, type, SearchType.DEFAULT, false, 0, 1000, SCUtils.getReturnableFields(index,
					type), ESXAPIQueryBuilder.parse(index, indexDoc));
		} catch (Exception e) {
			throw new ESQuerierException(e);
		}

		return doc;
	}

	@Override
	public Doc getSearchDoc(String index, String type, boolean explain, int from, int size, String[] fields,
			YFCElement indexElem) throws ESQuerierException {
		if (index == null)
			throw new NullPointerException("indexName passed was 'null'");

		if (indexElem == null)
			throw new NullPointerException("indexElem passed was 'null'");

		ESSearchDoc doc = null;
		try {
			doc = new ESSearchDoc(index, type, SearchType.DEFAULT, explain, from, size, fields, ESXAPIQueryBuilder
					.parse(index, indexElem));
		} catch (Exception e) {
			e.printStackTrace();
			throw new ESQuerierException(e);
		}

		return doc;
	}

	@Override
	public Doc getAggregationSearchDoc(String index, String type,
			String[] aggregationFields, boolean fetchSearchResults,
			String[] returnFields, YFCElement indexElem)
			throws ESQuerierException {
		
		if (index == null)
			throw new NullPointerException("indexName passed was 'null'");

		if (indexElem == null)
			throw new NullPointerException("indexElem passed was 'null'");

		ESSearchDoc doc = null;
		try {
			// When fetchSearchResults is false, the COUNT search type is used, so Elasticsearch
			// returns hit totals and aggregation buckets but no documents. Paging stays fixed at
			// offset 0 and size 1000.
			doc = new ESSearchDoc(index, type, fetchSearchResults ? SearchType.DEFAULT : SearchType.COUNT, false, 0, 1000, returnFields, ESXAPIQueryBuilder
					.parse(index, indexElem), getTermAggregationBuilder(aggregationFields));
		} catch (Exception e) {
			e.printStackTrace();
			throw new ESQuerierException(e);
		}

		return doc;
	}

	private List<AbstractAggregationBuilder> getTermAggregationBuilder(
			String[] aggregationFields) {
		List<AbstractAggregationBuilder> ab = new ArrayList<AbstractAggregationBuilder>();
		
		// Each field gets one terms aggregation named after the field itself, so results can be
		// looked up by field name; for example, ColonyId yields an aggregation 'ColonyId' that
		// buckets on ColonyId.
		for (String fld : aggregationFields) {
			
			 TermsBuilder tb = new TermsBuilder(fld).field(fld);
			 // A size and shard size of 0 remove the bucket limit, so every distinct term comes
			 // back, not only the top ones.
			 tb.size(0).shardSize(0);
			 ab.add(tb);
		}
		
		return ab;
	}

	@Override
	public Doc getDefaultSearchDoc(String index, String type,
			boolean explain, int from, int size, String[] fields,
			List<QueryStringBooleanQuery> queryStringQueries,
			List<QueryFilter> queryFilters, List<ResultFilter> resultFilters,
			List<Sort> sorts, List<AbstractFacet> facets, String rawQuery) {
		// Null lists are skipped, so any part may be left out. The builder gathers the parts and
		// then hands back the combined query, filter, facet list and sorts. Unlike the XML
		// overloads, failures here are not wrapped.
		ESQueryBuilder eqb = new ESQueryBuilder();

		if (queryStringQueries != null)
			for (QueryStringBooleanQuery q : queryStringQueries)
				eqb.addQuery(q);
		
		if (queryFilters != null)
			for (QueryFilter qf : queryFilters)
				eqb.addQueryFilter(qf);
		
		if (resultFilters != null)
			for (ResultFilter rf : resultFilters)
				eqb.addResultFilter(rf);
		
		if (facets != null)
			for (AbstractFacet f : facets)
				eqb.addFacet(f);
		
		if (sorts != null)
			for (Sort s : sorts)
				eqb.addSort(s);

		// No aggregations are passed, and rawQuery travels next to the built query unchanged.
		return new ESSearchDoc(index, type, SearchType.DEFAULT, explain, from, size, fields,
				eqb.getPreparedQuery(), eqb.getPreparedFilter(), eqb.getFacetList(), eqb.getSorts(), null, rawQuery);
	}

}
