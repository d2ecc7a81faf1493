/*
 * Facet kinds, returned by TermsFacet and RangeFacet through getType.
 */
package com.pelmevel.ssi.provider.search.qb;

public enum FacetType {
	TERMS,RANGE;
}
