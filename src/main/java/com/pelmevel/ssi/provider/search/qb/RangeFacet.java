/*
 * Range facet on a field, carrying an ordered list of numeric from/to ranges that are added one at
 * a time.
 */
package com.pelmevel.ssi.provider.search.qb;

import java.util.ArrayList;
import java.util.List;

public class RangeFacet extends AbstractFacet {
	
	public RangeFacet(String facetName,String fieldName) {
		super(facetName,fieldName);
	}


	List<Range> ranges = new ArrayList<Range>();
	
	public void addRange(String from, String to){
		ranges.add(new Range(from, to));
	}
	
	public void addRange(double from, double to){
		ranges.add(new Range(from, to));
	}
	
	/**
	 * Returns the backing list itself, so changes the caller makes also change this facet's
	 * ranges.
	 */
	public List<Range> getRanges() {
		return ranges;
	}

	public class Range{
		final Double from;
		final Double to;
		
		Range(String from,String to){
			// String bounds go through Double.valueOf, so "10" gives 10.0, while text such as
			// "ten" throws NumberFormatException.
			this.from = Double.valueOf(from);
			this.to = Double.valueOf(to);
		}
		
		Range(Double from,Double to){
			this.from = from;
			this.to = to;
		}

		public Double getFrom() {
			return from;
		}

		public Double getTo() {
			return to;
		}		
	}

	@Override
	public FacetType getType() {
		return FacetType.RANGE;
	}
}
