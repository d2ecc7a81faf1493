/*
 * One sort key for the search: a field name, a descending flag and an expression, all of which can
 * still be changed through setters after construction.
 */
package com.pelmevel.ssi.provider.search.qb;

public class Sort {
	
	String field;
	boolean decending;
	String expression;
		
	public Sort(String field, boolean decending,String expression) {
		super();
		this.field = field;
		this.decending = decending;
		this.expression=expression;
	}
	public boolean isDecending() {
		return decending;
	}
	public void setDecending(boolean decending) {
		this.decending = decending;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	public String getExpression() {
		return expression;
	}
	public void setField(String field) {
		this.field = field;
	}
	public String getField() {
		return field;
	}
}
