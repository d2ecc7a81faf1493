/*
 * One clause of a query-string search: a condition, an optional expression or field name, the
 * value to match and an optional numeric weight.
 */
package com.pelmevel.ssi.provider.search.qb;

import com.pelmevel.yfc.util.YFCCommon;

public class QueryStringBooleanQuery {

    Condition condition = null;
    String expression;
    String fieldName;
    String value;
    Double weight = null;

    public QueryStringBooleanQuery(String condition, String expression, String indexFieldName, String value, String weight) {
        // A void condition defaults to MUST, as in AbstractFilter.
        if (!YFCCommon.isVoid(condition)) {
            this.condition = Condition.get(condition);
        } else {
            this.condition = Condition.MUST;
        }

        // A void expression or field name is normalised to null, so the getters return null rather
        // than a void string.
        if (!YFCCommon.isVoid(expression)) {
            this.expression = expression;
        } else {
            this.expression = null;
        }

        if (!YFCCommon.isVoid(indexFieldName)) {
            this.fieldName = indexFieldName;
        } else {
            this.fieldName = null;
        }

        this.value = value;
        // Weight stays null when void; otherwise "2.5" parses to 2.5, and a non-numeric string
        // throws NumberFormatException.
        if (!YFCCommon.isVoid(weight))  {
        	this.weight = Double.parseDouble(weight);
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
    
    public Double getWeight() {
		return weight;
	}
    

}
