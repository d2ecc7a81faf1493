package com.pelmevel.yfc.dblayer;

/**
 * Makes query builders.
 */
public class PLTQueryBuilderHelper {

	/**
	 * A builder for a WHERE clause.
	 */
	public static PLTQueryBuilder createPLTQueryBuilder() {
		// A WHERE-clause builder with no DB home.
		return new PLTQueryBuilder();
	}

	/**
	 * A builder with no condition yet: matches every row until one is added.
	 */
	public static PLTQueryBuilder createPLTQueryBuilderWithoutWhere() {
		// This is the same builder as createPLTQueryBuilder. With no condition, getWhereClause
		// gives an empty string, so no WHERE is written.
		return new PLTQueryBuilder();
	}
}
