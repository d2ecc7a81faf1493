/*
 * Concrete AbstractFilter listed by QueryContext.getResultFilters; its constructors only forward
 * to the parent and share its MUST and NORMAL defaults for a void condition and type.
 */
package com.pelmevel.ssi.provider.search.qb;

public class ResultFilter extends AbstractFilter {
	
	public ResultFilter(String condition, String indexFieldName, String value, String type){
		super(condition, indexFieldName, value, type);
	}

	public ResultFilter(String condition, String expression, String indexFieldName, String value, String from,
			String to, String type) {
		super(condition, expression,indexFieldName, value, from, to, type);
	}

}
