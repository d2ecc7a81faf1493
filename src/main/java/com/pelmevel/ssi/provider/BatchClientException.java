package com.pelmevel.ssi.provider;

import java.util.List;

/**
 * A whole batch could not be sent. It carries the references of every document that was in the
 * batch, so the caller can tell which documents were never indexed.
 */
public class BatchClientException extends GenericClientException {
	private static final long serialVersionUID = -3398587718406409417L;

	private final List<DocRef> batch;

	/**
	 * A failed batch, with the references of its documents and a message.
	 */
	public BatchClientException(List<DocRef> batch, String message) {
		super(message);
		// The list is held as passed, not copied, so later changes by the caller show through
		// getBatch.
		this.batch = batch;
	}

	/**
	 * A failed batch, with the references of its documents, a message and the failure that
	 * caused it.
	 */
	public BatchClientException(List<DocRef> batch, String message, Throwable cause) {
		super(message, cause);
		this.batch = batch;
	}

	/**
	 * The references of the documents that were in the failed batch.
	 */
	public List<DocRef> getBatch() {
		return batch;
	}
}
