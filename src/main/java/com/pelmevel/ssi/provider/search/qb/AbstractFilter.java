/*
 * Shared state for query and result filters: a condition, field, value, optional expression and
 * range bounds, and a filter type, with defaults for a void condition and type set at
 * construction.
 */
package com.pelmevel.ssi.provider.search.qb;

import com.pelmevel.yfc.util.YFCCommon;

abstract public class AbstractFilter {

    private Condition condition = null;
    private String expression;
    private String fieldName;
    private String value;
    private FilterType type;
    private String to;
    private String from;
    /**
     * Left null until setUseForMultiselect is called, so callers can tell an unset choice from
     * false.
     */
    private Boolean useForMultiselect=null;

    public void setUseForMultiselect(Boolean useForMultiselect) {
		this.useForMultiselect = useForMultiselect;
	}

	public Boolean isUseForMultiselect() {
		return useForMultiselect;
	}

	public AbstractFilter(String condition, String indexFieldName, String value, String type) {
    	// Short form for plain filters: expression, from and to are passed as null.
    	this(condition, null, indexFieldName, value, null,null,type);
    }
    
    public AbstractFilter(String condition, String expression, String indexFieldName, String value, 
    		String from, String to, String type){
        // A void condition becomes MUST; otherwise Condition.get parses it, so "must_not" gives
        // MUST_NOT.
        if (!YFCCommon.isVoid(condition)) {
            this.condition = Condition.get(condition);
        } else {
            this.condition = Condition.MUST;
        }
        this.expression = expression;
        this.fieldName = indexFieldName;
        this.value = value;
        this.from = from;
        this.to = to;
        // The type follows the same pattern: void gives NORMAL, and "range" gives RANGE.
        if (!YFCCommon.isVoid(type)) {
            this.type = FilterType.get(type);
        } else {
            this.type = FilterType.NORMAL;
        }
    }


	public Condition getCondition() {
        return condition;
    }

    public String getExpression() {
        return this.expression;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public String getValue() {
        return this.value;
    }

    public FilterType getType() {
        return this.type;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

}
