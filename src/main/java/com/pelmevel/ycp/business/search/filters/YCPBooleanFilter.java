package com.pelmevel.ycp.business.search.filters;

import org.apache.lucene.queries.BooleanFilter;

/**
 * A Lucene filter that combines filter clauses: a document passes when it passes every MUST
 * clause, at least one SHOULD clause if there are any, and no MUST_NOT clause. Backed by Lucene's
 * BooleanFilter.
 */
public class YCPBooleanFilter extends BooleanFilter {
}
