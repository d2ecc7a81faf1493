/*
 * Gives access to facet results by field name, each as a Result tagged TERMS or RANGE that a
 * caller checks with getType before casting to TermsResult or RangeResult. Both subclasses start
 * with an empty list that addResult appends to in call order, and getResults hands back that same
 * list rather than a copy.
 */
package com.pelmevel.ssi.provider;

import java.util.ArrayList;
import java.util.List;

public interface FacetResultDoc {

	public Result getFacetResult(String field);

	public static enum ResultType {
		TERMS, RANGE
	}

	/**
	 * Classes nested in an interface are implicitly public and static, so these need no enclosing
	 * instance.
	 */
	public abstract class Result {
		final String field;
		final ResultType type;

		public Result(ResultType type, String field) {
			this.type = type;
			this.field = field;
		}

		public String getField() {
			return field;
		}

		public ResultType getType() {
			return type;
		}

	}

	public class TermsResult extends Result {
		List<Entry> results;

		public TermsResult(String field) {
			super(ResultType.TERMS, field);
			results = new ArrayList<Entry>();
		}

		public void addResult(Entry e) {
			results.add(e);
		}

		public List<Entry> getResults() {
			return results;
		}

		public static class Entry {
			String term;
			long count;

			public String getTerm() {
				return term;
			}

			public long getCount() {
				return count;
			}

			public Entry(String term, long count) {
				this.term = term;
				this.count = count;
			}
		}
	}
	
	
	public class RangeResult extends Result {
		public RangeResult(String field) {
			super(ResultType.RANGE, field);
		}

		List<Entry> results = new ArrayList<Entry>();

		public void addResult(Entry e) {
			results.add(e);
		}

		public List<Entry> getResults() {
			return results;
		}

		/**
		 * Range bounds are stored as strings whatever the type of the field.
		 */
		public static class Entry {
			final String from;
			final String to;
			final long count;

			public Entry(String from, String to, long count) {
				super();
				this.from = from;
				this.to = to;
				this.count = count;
			}

			public String getFrom() {
				return from;
			}

			public String getTo() {
				return to;
			}

			public long getCount() {
				return count;
			}
		}
	}

}
