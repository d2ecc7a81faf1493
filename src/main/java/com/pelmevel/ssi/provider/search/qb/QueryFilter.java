/*
 * Concrete AbstractFilter listed by QueryContext.getQueryFilters and FacetFilter; both
 * constructors only forward to the parent, so defaults and parsing come from there.
 */
package com.pelmevel.ssi.provider.search.qb;

public class QueryFilter extends AbstractFilter {
	
	public QueryFilter(String condition, String indexFieldName, String value, String type){
		super(condition, indexFieldName, value, type);
	}
	
	public QueryFilter(String condition, String expression, String indexFieldName, String value, String from,
			String to, String type) {
		super(condition, expression,indexFieldName, value, from, to, type);
	}

	

}
