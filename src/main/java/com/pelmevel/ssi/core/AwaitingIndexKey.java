package com.pelmevel.ssi.core;

import com.pelmevel.ssi.provider.DocRef;

/**
 * The reference of a queued document: the primary key of its YFS_AWAITING_INDEX row, so the row
 * can be deleted once the document is indexed, or named when it fails.
 */
public class AwaitingIndexKey implements DocRef {
	private final String key;

	/**
	 * The reference for the awaiting-index row with this primary key.
	 */
	public AwaitingIndexKey(String key) {
		// Held unchanged for the life of the reference.
		this.key = key;
	}

	/**
	 * The primary key of the awaiting-index row.
	 */
	public String get() {
		return key;
	}

	/**
	 * The primary key, for the logs.
	 */
	@Override
	public String toString() {
		// Gives the bare key, so logs of batches and results show row keys directly.
		return key;
	}
}
