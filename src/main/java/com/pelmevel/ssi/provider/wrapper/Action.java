package com.pelmevel.ssi.provider.wrapper;

/**
 * The two kinds of work the fail-fast wrapper watches, each with its own statistics, policy and
 * working flag in YFS_INDEX_STATUS.
 */
public enum Action {
	/**
	 * Indexing: single and batch indexing and deletes.
	 */
	INDEX,
	/**
	 * Searching.
	 */
	SEARCH
}
