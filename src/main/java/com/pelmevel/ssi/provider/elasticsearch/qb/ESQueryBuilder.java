/*
 * Translates the search provider's abstract queries, filters, facets and sorts into Elasticsearch
 * builders, collecting them over repeated add calls and handing back the combined query, result
 * filter, facets and sorts through the getters. Queries and query filters each feed a shared bool
 * builder while the first item is also remembered alone, so one clause is emitted bare and two or
 * more are emitted as the bool. getPreparedQuery wraps the query in a filtered query whenever
 * query filters exist. Facet filters are built by a fresh instance of this class, and a static
 * helper turns an integer range into a digit regex.
 */
package com.pelmevel.ssi.provider.elasticsearch.qb;

import com.pelmevel.ssi.provider.search.qb.AbstractFacet;
import com.pelmevel.ssi.provider.search.qb.AbstractFilter;
import com.pelmevel.ssi.provider.search.qb.Condition;
import com.pelmevel.ssi.provider.search.qb.FacetFilter;
import com.pelmevel.ssi.provider.search.qb.FilterType;
import com.pelmevel.ssi.provider.search.qb.QueryFilter;
import com.pelmevel.ssi.provider.search.qb.QueryStringBooleanQuery;
import com.pelmevel.ssi.provider.search.qb.RangeFacet;
import com.pelmevel.ssi.provider.search.qb.ResultFilter;
import com.pelmevel.ssi.provider.search.qb.Sort;
import com.pelmevel.ssi.provider.search.qb.TermsFacet;

import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.index.query.BoolFilterBuilder;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.index.query.RangeFilterBuilder;
import org.elasticsearch.index.query.RegexpFilterBuilder;
import org.elasticsearch.search.facet.FacetBuilder;
import org.elasticsearch.search.facet.FacetBuilders;
import org.elasticsearch.search.facet.range.RangeFacetBuilder;
import org.elasticsearch.search.facet.terms.TermsFacetBuilder;
import org.elasticsearch.search.sort.FieldSortBuilder;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

public class ESQueryBuilder {
	
	
	/**
	 * These counters tell the getters whether to return the single remembered builder or the bool
	 * builder that holds every clause.
	 */
	int queryCount = 0;
	int resultFilterCount = 0;
	int queryFilterCount = 0;
	
	public ESQueryBuilder(){
		
	}
	
	BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
	
	/**
	 * Set only by the first addQuery call; later calls go into the bool builder only.
	 */
	QueryBuilder query = null;
	
	public void addQuery(QueryStringBooleanQuery q){
		queryCount++;
		QueryBuilder builder = null;
		// A raw expression takes precedence, so the value, field name and weight are ignored for
		// that query.
		if(q.getExpression()!=null){
			builder = QueryBuilders.wrapperQuery(q.getExpression());
			if(queryCount == 1){
				query = builder;
			}
		}else{
			// The value is escaped so query-syntax characters match literally, e.g. "a+b" becomes
			// "a\+b".
			QueryStringQueryBuilder qsqb = QueryBuilders.queryStringQuery(luceneClassicQueryParserEscape(q.getValue()));
			if(q.getFieldName()!=null){
				qsqb.defaultField(q.getFieldName());
			}
			if(q.getWeight()!=null){
				qsqb.boost(q.getWeight().floatValue());
			}
			if(queryCount == 1){
				query = qsqb;
			}
			builder = qsqb;
		}
		switch (q.getCondition()) {
		case MUST:
			boolQueryBuilder.must(builder);
			break;
		case MUST_NOT:
			boolQueryBuilder.mustNot(builder);
			// A lone must_not clause would be emitted as a positive query if kept bare, so the
			// bool holding the negation is remembered instead.
			if(queryCount == 1){
				query = boolQueryBuilder;
			}
			break;
		case SHOULD:
			boolQueryBuilder.should(builder);
			break;
		default:
			throw new UnsupportedOperationException("The operation corresponding to "+Condition.class.getSimpleName()+": "+q.getCondition().name()+" has not been implemented. This is a bug. ");
		}
	}
	
	
	
	/**
	 * Same single-or-bool scheme as the queries, applied to filters that end up inside the
	 * filtered query.
	 */
	BoolFilterBuilder boolQueryFilterBuilder = FilterBuilders.boolFilter();
	FilterBuilder queryFilterBuilder = null;
	
	public void addQueryFilter(QueryFilter qf){
		queryFilterCount++;
		// processFilter has already added the filter to the bool under its condition; the returned
		// bare filter is kept only for the first call.
		FilterBuilder curr = processFilter(qf, boolQueryFilterBuilder);
		if(queryFilterCount==1){
			if(Condition.MUST_NOT.equals(qf.getCondition())){
				queryFilterBuilder = boolQueryFilterBuilder;
			}else{
				queryFilterBuilder = curr;
			}
		}
	}
	
	BoolFilterBuilder boolResultFilterBuilder = FilterBuilders.boolFilter();
	FilterBuilder resultFilterBuilder = null;
	
	/**
	 * Result filters are kept apart from the query and come back only through getPreparedFilter.
	 */
	public void addResultFilter(ResultFilter rf){
		resultFilterCount++;
		FilterBuilder curr = processFilter(rf, boolResultFilterBuilder);
		if(resultFilterCount==1){
			if(Condition.MUST_NOT.equals(rf.getCondition())){
				resultFilterBuilder = boolResultFilterBuilder;
			}else{
				resultFilterBuilder = curr;
			}
		}
	}
	
	List<FacetBuilder> facets = new ArrayList<FacetBuilder>();
	
	public void addFacet(AbstractFacet f){
		FacetBuilder fb = null;
		switch (f.getType()) {
		case TERMS:
			TermsFacet tf = (TermsFacet)f;
			TermsFacetBuilder tfb = FacetBuilders.termsFacet(tf.getName()); 
			tfb.field(tf.getFieldName());
			if(tf.getRegex()!=null){
				tfb.regex(tf.getRegex());
			}
			if(tf.getScript()!=null){
				tfb.script(tf.getScript());
			}
			fb = tfb;
			break;
		case RANGE:
			RangeFacet rf = (RangeFacet)f;
			RangeFacetBuilder rfb = FacetBuilders.rangeFacet(f.getName());
			rfb.field(rf.getFieldName());
			// A missing from gives an open lower end up to "to", and a missing to gives an open
			// upper end from "from".
			for(RangeFacet.Range range:rf.getRanges()){
				if(range.getFrom()==null){
					rfb.addUnboundedFrom(range.getTo());
				}else if(range.getTo()==null){
					rfb.addUnboundedTo(range.getFrom());
				}else{
					rfb.addRange(range.getFrom(), range.getTo());
				}
			}
			fb = rfb;
			break;
		default:
			throw new UnsupportedOperationException("The facet type corresponding to: "+f.getType().name()+" has not been implemented. This is a bug. ");
		}
		if(f.isGlobal()){
			fb.global(true);
		}
		// A separate builder keeps the facet's clauses out of this instance's query; only its
		// queries and query filters are used, turned into a filter via queryFilter.
		if(f.getFacetFilter()!=null){
			FacetFilter ff = f.getFacetFilter();
			ESQueryBuilder qb = new ESQueryBuilder();
			if(ff.getQueries()!=null){
				for(QueryStringBooleanQuery q:ff.getQueries()){
					qb.addQuery(q);
				}
			}
			if(ff.getQueryFilters()!=null){
				for(QueryFilter qf:ff.getQueryFilters()){
					qb.addQueryFilter(qf);
				}
			}
			fb.facetFilter(FilterBuilders.queryFilter(qb.getPreparedQuery()));
		}
		facets.add(fb);
	}
	
	List<SortBuilder> sorts = new ArrayList<SortBuilder>();
	
	public void addSort(Sort s){
		FieldSortBuilder builder = SortBuilders.fieldSort(s.getField()); 
		// isDecending true gives DESC, otherwise ASC.
		builder.order(s.isDecending()?SortOrder.DESC:SortOrder.ASC);
		sorts.add(builder);
	}
	
	
	/**
	 * Builds the filter for one item, registers it in bfb under the item's condition, and returns
	 * the bare filter so the caller can use it alone.
	 */
	public static FilterBuilder processFilter(AbstractFilter af, BoolFilterBuilder bfb){
		FilterBuilder fb = null;
		FilterType type = af.getType();
		switch (type) {
		case NORMAL:
			// A raw expression overrides the field/value term filter.
			if(af.getExpression()==null){
				fb = FilterBuilders.termFilter(af.getFieldName(), af.getValue());
			}else{
				fb = FilterBuilders.wrapperFilter(af.getExpression());
			}
			break;
		case REGEX:
			RegexpFilterBuilder regexfb = FilterBuilders.regexpFilter(af.getFieldName(), af.getValue());
			fb = regexfb;
			break;
		case RANGE:
		case RANGE_INCLD_BOUNDARY:
		case RANGE_INCLD_LEFT:
		case RANGE_INCLD_RIGHT:
			RangeFilterBuilder rangefb = FilterBuilders.rangeFilter(af.getFieldName()).from(af.getFrom()).to(af.getTo());
			// RANGE excludes both bounds, INCLD_LEFT includes only the lower, INCLD_RIGHT only the
			// upper, INCLD_BOUNDARY both; e.g. RANGE_INCLD_BOUNDARY 1 to 5 matches 1 and 5.
			rangefb.includeLower(type == FilterType.RANGE_INCLD_LEFT || type == FilterType.RANGE_INCLD_BOUNDARY );
			rangefb.includeUpper(type == FilterType.RANGE_INCLD_RIGHT || type == FilterType.RANGE_INCLD_BOUNDARY);
			fb = rangefb;
			break;
		default:
			throw new UnsupportedOperationException("The filter type corresponding to: "+af.getType().name()+" has not been implemented. This is a bug. ");
		}
		switch (af.getCondition()) {
		case MUST:
			bfb.must(fb);
			break;
		case MUST_NOT:
			bfb.mustNot(fb);
			break;
		case SHOULD:
			bfb.should(fb);
			break;
		default:
			throw new UnsupportedOperationException("The operation corresponding to "+Condition.class.getSimpleName()+": "+af.getCondition().name()+" has not been implemented. This is a bug. ");
		}
		return fb;
	}
	
	public QueryBuilder getPreparedQuery(){
		// For example, one SHOULD query returns that query alone, while two queries return the
		// bool holding both.
		QueryBuilder qb = queryCount>1?boolQueryBuilder:query;
		FilterBuilder qfb = queryFilterCount>1?boolQueryFilterBuilder:queryFilterBuilder;
		
		if(qfb!=null){
			// With filters but no query, a match_all query is filtered so the filters still apply.
			return QueryBuilders.filteredQuery(qb==null?QueryBuilders.matchAllQuery():qb, qfb);
		}else{
			return qb;
		}
	}
	
	public FilterBuilder getPreparedFilter(){
		// Returns null when no result filter was added.
		return resultFilterCount>1?boolResultFilterBuilder:resultFilterBuilder;
	}
	
	public List<FacetBuilder> getFacetList(){
		return facets;
	}
	
	public List<SortBuilder> getSorts(){
		return sorts;
	}
	
	/**
	 * Prefixes each query-syntax character with a backslash and copies every other character
	 * unchanged.
	 */
	public String luceneClassicQueryParserEscape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// These characters are part of the query syntax and must be escaped
			if (c == '\\' || c == '+' || c == '-' || c == '!' || c == '(' || c == ')' || c == ':' || c == '^'
					|| c == '[' || c == ']' || c == '\"' || c == '{' || c == '}' || c == '~' || c == '*' || c == '?'
					|| c == '|' || c == '&' || c == '/') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	
	/**
	 * Splits both ends into tens and ones digits with /10 and %10; returns null when from exceeds
	 * to. For 15 to 32 the parts are 1,5 and 3,2, giving "(1[5-9]|2[0-9]|3[0-2])".
	 */
	public static String getRegexForNumericRange(int from, int to){
		if(from>to)
			return null;
		
		int from_tens = from/10;
		int from_ones = from%10;
		
		int to_tens = to/10;
		int to_ones = to%10;
		
		StringBuffer sb = new StringBuffer().append("(");
		
		if(from_tens==to_tens){
			
			// A zero tens digit is left out, so 3 to 7 gives "([3-7])" with no leading 0.
			if(from_tens!=0)
				sb.append(from_tens);
			
			sb
			.append("[")
			.append(from_ones)
			.append("-")
			.append(to_ones)
			.append("]");
		}else{
			// First decade runs from the starting ones digit to 9.
			if(from_tens!=0)
				sb.append(from_tens);
			
			sb
			.append("[")
			.append(from_ones)
			.append("-")
			.append(9)
			.append("]");
			
			// Each decade strictly between the two ends matches all ten ones digits.
			for(int i = from_tens+1; i<=to_tens-1;i++){
				sb.append("|");
				sb.append(i).append("[0-9]");
			}
			
			// Last decade runs from 0 up to the ending ones digit.
			sb
			.append("|")
			.append(to_tens)
			.append("[")
			.append(0)
			.append("-")
			.append(to_ones)
			.append("]");
		}
		
		sb.append(")");
		
		return sb.toString();
		
	}
}
