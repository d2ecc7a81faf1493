package com.pelmevel.yfc.dblayer;

/**
 * Makes query builders.
 */
public class PLTQueryBuilderHelper {

	/**
	 * A builder for a WHERE clause.
	 */
	public static PLTQueryBuilder createPLTQueryBuilder() {
		return new PLTQueryBuilder();
	}

	/**
	 * A builder for a fragment to append to another query: its text gets no WHERE of its own, and
	 * with no condition it matches every row.
	 */
	public static PLTQueryBuilder createPLTQueryBuilderWithoutWhere() {
		return new PLTQueryBuilder(false);
	}
}
