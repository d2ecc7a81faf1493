package com.pelmevel.ssi.core;

import com.pelmevel.ssi.provider.Doc;

/**
 * A document to be indexed after the commit: what the post-commit handler hands to
 * IndexManager.indexAll for each entity submitted in the transaction.
 */
public class TBIStruct {
	/**
	 * The index the document goes to.
	 */
	public final String indexName;
	/**
	 * The enterprise the document belongs to.
	 */
	public final String tenant;
	/**
	 * The document, as built by the mapper.
	 */
	public final Doc doc;
	/**
	 * The awaiting-index row written for the document.
	 */
	public final AwaitingIndexKey awaitingIndexKey;
	/**
	 * The version cue of the document (the create time of its awaiting-index row, in ms).
	 */
	public final Long version;

	/**
	 * A document to be indexed, with where it goes and how it is traced.
	 */
	public TBIStruct(String indexName, String tenant, Doc doc, AwaitingIndexKey awaitingIndexKey, Long version) {
		// Values are stored as given, with no checks or copies. Every field is final and public.
		this.indexName = indexName;
		this.tenant = tenant;
		this.doc = doc;
		this.awaitingIndexKey = awaitingIndexKey;
		// Version is a Long and may be null; readers must allow for that.
		this.version = version;
	}
}
