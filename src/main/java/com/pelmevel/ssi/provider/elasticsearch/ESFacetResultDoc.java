/*
 * Turns Elasticsearch facet results into provider-neutral results that can be looked up by facet
 * name, and keeps the raw facets as well. The constructor copies the given list, treating null as
 * empty, and parses it at once. Any facet type other than terms or range makes construction fail
 * with UnsupportedOperationException.
 */
package com.pelmevel.ssi.provider.elasticsearch;

import com.pelmevel.ssi.provider.FacetResultDoc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.search.facet.Facet;
import org.elasticsearch.search.facet.range.RangeFacet;
import org.elasticsearch.search.facet.terms.TermsFacet;

public class ESFacetResultDoc implements FacetResultDoc {

	final Map<String, org.elasticsearch.search.facet.Facet> facetMap = new LinkedHashMap<String, org.elasticsearch.search.facet.Facet>();
	final Map<String, Result> parsedResultMap = new LinkedHashMap<String, FacetResultDoc.Result>();

	final List<Facet> facets = new ArrayList<Facet>();

	public ESFacetResultDoc(List<Facet> facets) {
		if (facets != null)
			this.facets.addAll(facets);

		parse();
	}

	LinkedHashMap<String, Result> facetResults = new LinkedHashMap<String, FacetResultDoc.Result>();

	private void parse() {

		// Both maps keep insertion order and are keyed by facet name, so a later facet with the
		// same name replaces an earlier one. For example, a terms facet 'status' with the entry
		// open=3 becomes a TermsResult holding Entry("open", 3).
		for (Facet f : facets) {
			Result r;

			if (f.getType().equals("terms")) {
				TermsFacet tf = (TermsFacet) f;
				TermsResult tr = new TermsResult(f.getName());
				for (TermsFacet.Entry entry : tf.getEntries())
					tr.addResult(new TermsResult.Entry(entry.getTerm().string(), entry.getCount()));
				r = tr;
			} else if (f.getType().equals("range")) {
				RangeFacet rf = (RangeFacet) f;
				RangeResult rr = new RangeResult(rf.getName());
				// The range bounds are kept as the strings Elasticsearch formats for them,
				// together with each range's count.
				for (RangeFacet.Entry entry : rf.getEntries())
					rr.addResult(new RangeResult.Entry(entry.getFromAsString(), entry.getToAsString(), entry.getCount()));
				r = rr;
			} else
				throw new UnsupportedOperationException(
						"The facet type in the return value: " + f.getType()
								+ " hasn't yet been handled. This is a bug. ");

			parsedResultMap.put(f.getName(), r);
			facetMap.put(f.getName(), f);
		}

	}

	@Override
	public Result getFacetResult(String name) {
		// Returns null for a name that no parsed facet had.
		return this.parsedResultMap.get(name);
	}

	public Map<String, Facet> getRawFacetMap() {
		return facetMap;
	}

}
