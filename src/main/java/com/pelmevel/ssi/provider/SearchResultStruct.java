/*
 * Carries what a search returns: the total hit count, the matched documents, and optional
 * aggregation and facet results, each filled in through its setter.
 */
package com.pelmevel.ssi.provider;

import java.util.List;

public class SearchResultStruct {
	long totalhits;
	List<SearchResultDoc> searchResults;
	AggregationResultDoc aggregationResults;
	FacetResultDoc facetResults;

	/**
	 * A fresh struct reports zero hits and null, not empty, results, so callers must null-check
	 * the getters; DummySearchEngine.search returns it this way.
	 */
	public SearchResultStruct() {
		totalhits = 0;
		searchResults = null;
		aggregationResults = null;
		facetResults = null;
	}

	public void setTotalhits(long totalhits) {
		this.totalhits = totalhits;
	}

	public long getTotalhits() {
		return totalhits;
	}

	public void setSearchResults(List<SearchResultDoc> searchResults) {
		this.searchResults = searchResults;
	}

	public List<SearchResultDoc> getSearchResults() {
		return searchResults;
	}

	public void setAggregationResults(AggregationResultDoc aggregationResults) {
		this.aggregationResults = aggregationResults;
	}

	public AggregationResultDoc getAggregationResults() {
		return aggregationResults;
	}

	public void setFacetResults(FacetResultDoc facetResults) {
		this.facetResults = facetResults;
	}

	public FacetResultDoc getFacetResults() {
		return facetResults;
	}

}
